package me.ixrelia.library;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 2131427396;
    }

    public static final class drawable {
        private drawable() {}

        public static final int heart1 = 2131100010;
        public static final int heart2 = 2131100011;
        public static final int heart3 = 2131100012;
        public static final int heart4 = 2131100013;
        public static final int heart5 = 2131100014;
        public static final int heart6 = 2131100015;
    }
}
