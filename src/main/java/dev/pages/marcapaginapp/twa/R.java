package dev.pages.marcapaginapp.twa;

public final class R {
    private R() {
    }
    public static final class color {
        private color() {
        }
        public static int brand = 0x7f050021;
        public static int brand_dark = 0x7f050022;
        public static int fondo = 0x7f050042;
        public static int icono = 0x7f050047;
    }
    public static final class drawable {
        private drawable() {
        }
        public static int ic_launcher_foreground = 0x7f070074;
        public static int ic_stat = 0x7f070075;
    }
    public static final class mipmap {
        private mipmap() {
        }
        public static int ic_launcher = 0x7f0c0000;
    }
    public static final class string {
        private string() {
        }
        public static int gcm_defaultSenderId = 0x7f0e003a;
        public static int google_api_key = 0x7f0e003b;
        public static int google_app_id = 0x7f0e003c;
        public static int google_crash_reporting_api_key = 0x7f0e003d;
        public static int google_storage_bucket = 0x7f0e003e;
        public static int project_id = 0x7f0e003f;
    }
    public static final class style {
        private style() {
        }
        public static int Theme_Marcapaginapp = 0x7f0f0111;
        public static int Theme_Marcapaginapp_Splash = 0x7f0f0112;
    }
    public static final class xml {
        private xml() {
        }
        public static int file_paths = 0x7f110000;
    }
}
