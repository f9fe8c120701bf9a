/*
 * BaseApiLoader parses the CODE_SUGGEST response data directly into this class.
 */
package com.selverio.healthy.bean;

import java.io.Serializable;

/**
 * 测量建议
 */
public class SuggestBean implements Serializable {
	public String suggest;
}
