/*
 * Exposes the library StringUtils under this package, adding nothing.
 */
package com.renritor.warmapp.util;

public class StringUtils extends com.pelleria.lib.util.StringUtils {
}
