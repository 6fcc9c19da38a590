/*
 * Exposes the library NetUtils under this package, adding nothing.
 */
package com.renritor.warmapp.util;

public class NetUtils extends com.pelleria.lib.util.NetUtils {
}
