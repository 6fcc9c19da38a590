/*
 * Makes the tencentim ServiceComment available in this package, adding only a serialVersionUID.
 */
package com.renritor.warmapp.entity;

/**
 * 同com.pelleria.tencentim.entity.ServiceComment
 */
public class ServiceComment extends com.pelleria.tencentim.entity.ServiceComment {

	private static final long serialVersionUID = 1L;
}
