/*
 * Holds the app's permission name strings: two custom permissions under its own package and one
 * platform permission.
 */
package com.renritor.warmapp;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.renritor.warmapp.permission.JPUSH_MESSAGE";
        public static final String LIVE_MESSAGE = "com.renritor.warmapp.permission.LIVE_MESSAGE";
        public static final String MOUNT_UNMOUNT_FILESYSTEMS = "android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
    }
}
