package com.fenvovel.mapkit;

public final class R {

    public static final class string {
        /**
         * Application name
         */
        public static final int app_name = 0x7f05000d;
    }

    public static final class drawable {

        /** Application icon */
        public static final int ic_launcher = 0x7f020058;
    }
}
