package com.calsazo.app;

/**
 * Resource ids.
 */
public final class R {
    private R() {}

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
        private mipmap() {}
    }

    public static final class drawable {
        public static int calsazo_icon = 0x7f040013;
        public static int calsazo_wordmark = 0x7f040014;
        private drawable() {}
    }

    public static final class string {
        public static int app_name = 0x7f090001;
        public static int tagline = 0x7f09005f;
        public static int login = 0x7f090017;
        public static int register = 0x7f090057;
        public static int logout = 0x7f090018;
        public static int email = 0x7f090014;
        public static int password = 0x7f090054;
        public static int connect = 0x7f09000c;
        public static int disconnect = 0x7f090011;
        public static int connecting = 0x7f09000e;
        public static int connected = 0x7f09000d;
        public static int disconnected = 0x7f090012;
        public static int choose_location = 0x7f090009;
        public static int vpn_notification_channel = 0x7f090064;
        public static int vpn_active = 0x7f090063;
        private string() {}
    }

    public static final class style {
        public static int Theme_CALSAZO = 0x7f0a000a;
        private style() {}
    }
}
