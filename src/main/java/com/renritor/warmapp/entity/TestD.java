/*
 * Makes the tencentim TestD available in this package with its own serialVersionUID.
 */
package com.renritor.warmapp.entity;

/**
 * 同com.pelleria.tencentim.entity.TestD
 */
public class TestD extends com.pelleria.tencentim.entity.TestD {

	private static final long serialVersionUID = 1L;
}
