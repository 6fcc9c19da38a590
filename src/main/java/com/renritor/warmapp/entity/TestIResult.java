/*
 * Serializable type with no fields and no behaviour; it only carries a fixed serialVersionUID.
 */
package com.renritor.warmapp.entity;

import java.io.Serializable;

/**
 * An element of TestI.testIResult. Nothing in the app reads its fields.
 */
public class TestIResult implements Serializable {
	private static final long serialVersionUID = -8301675930652187214L;

	public TestIResult() {
	}
}
