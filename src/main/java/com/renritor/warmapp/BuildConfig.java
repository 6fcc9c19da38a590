package com.renritor.warmapp;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.renritor.warmapp";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 70;
    public static final String VERSION_NAME = "7.3.3";
}
