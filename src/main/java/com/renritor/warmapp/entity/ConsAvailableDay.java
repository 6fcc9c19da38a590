/*
 * Its fixed serialVersionUID lets it travel inside the Serializable ConsultantUser's availableDay
 * list.
 */
package com.renritor.warmapp.entity;

import java.io.Serializable;

/**
 * An entry of a consultant's consAvailableDayList. Nothing in the app reads its fields.
 */
public class ConsAvailableDay implements Serializable {
	private static final long serialVersionUID = 3129771702262305582L;

	public ConsAvailableDay() {
	}
}
