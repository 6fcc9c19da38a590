/*
 * Adds nothing to the library base class except a fixed serialization version.
 */
package com.renritor.warmapp.entity;

/**
 * 实体基类，同com.pelleria.lib.util.entity.BaseInstance
 */
public class BaseInstance extends com.pelleria.lib.util.entity.BaseInstance {

	private static final long serialVersionUID = 1L;
}
