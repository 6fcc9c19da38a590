/*
 * Exposes the library ImageUtils under this package, adding nothing.
 */
package com.renritor.warmapp.util;

public class ImageUtils extends com.pelleria.lib.util.ImageUtils {
}
