/*
 * Exposes the library DateUtils under this package, adding nothing.
 */
package com.renritor.warmapp.util;

public class DateUtils extends com.pelleria.lib.util.DateUtils {
}
