package com.pelleria.lib;

public final class R {

    public static final class string {
        public static final int app_name = 2131427396;

        private string() {
        }
    }

    private R() {
    }
}
