/*
 * Mutable holder for one string that callers read or replace through its public field; the value
 * may be null.
 */
package com.dallavan.cqjbzyy.pub.data;

/**
 * desc : 容器
 */
public class ValueHolder {
    public String value;

    public ValueHolder(String value) {
        this.value = value;
    }
}
