/*
 * Checked exception that carries only a message string, with no cause attached.
 */
package com.selverio.android.common.util;

public class DataException extends Exception {
    public DataException(String message) {
        super(message);
    }
}
