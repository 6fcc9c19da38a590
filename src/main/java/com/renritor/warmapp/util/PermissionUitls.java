/*
 * Exposes the library PermissionUitls under this package, adding nothing.
 */
package com.renritor.warmapp.util;

public class PermissionUitls extends com.pelleria.lib.util.PermissionUitls {
}
