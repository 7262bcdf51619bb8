/*
 * Mutable holder that lets a method hand a string back.
 */
package com.symetor.sdk.bean;

/**
 * 字符串引用，用于方法间传回字符串
 */
public class StringWrapper {

	private String val;

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}
}
