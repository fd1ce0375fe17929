package com.elsavik.wallpaper;

public final class R {
    public static final class xml {
        public static final int wallpaper=0x7f050002;
        public static final int wallpaper_settings=0x7f050007;
        public static final int prefs = 0x7f050000;
        public static final int transition_prefs = 0x7f050001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090003;
        public static final int AppTheme=0x7f090078;
    }
    public static final class string {
        public static final int analytics_catgeory=0x7f07003c;
        public static final int analytics_event_buy=0x7f07003d;
        public static final int analytics_event_install=0x7f07003e;
        public static final int analytics_event_share=0x7f07003f;
        public static final int analytics_event_start=0x7f070040;
        public static final int analytics_event_trailer=0x7f070041;
        public static final int analytics_event_website=0x7f070042;
        public static final int analytics_label=0x7f070043;
        public static final int choose_scene=0x7f07004a;
        public static final int enable_notification=0x7f07004e;
        public static final int enable_notification_summary=0x7f07004f;
        public static final int fail_wallpaper_toast = 0x7f070050;
        public static final int failed_to_start_setup=0x7f070051;
        public static final int failed_to_store_images = 0x7f070052;
        public static final int ga_trackingId = 0x7f070053;
        public static final int notification_title=0x7f07005a;
        public static final int pref_play_order=0x7f07005b;
        public static final int pref_transition=0x7f07005c;
        public static final int pref_transition_time=0x7f07005d;
        public static final int pref_wall=0x7f07005e;
        public static final int scene=0x7f07005f;
        public static final int set_wallpaper_toast_auto=0x7f070061;
        public static final int set_wallpaper_toast = 0x7f070060;
        public static final int share_subject=0x7f070062;
        public static final int share_text=0x7f070063;
        public static final int share_title=0x7f070064;
        public static final int share_url=0x7f070065;
        public static final int wallpaper_description=0x7f070071;
    }
    public static final class layout {
        public static final int activity_ownit = 0x7f030019;
    }
    public static final class id {
        public static final int progressBar = 0x7f0e0076;
        public static final int webView = 0x7f0e0077;
    }
    public static final class drawable {
        public static final int dust = 0x7f02006a;
        public static final int dust2 = 0x7f02006b;
        public static final int fog1 = 0x7f020086;
        public static final int fog2 = 0x7f020087;
        public static final int fog3 = 0x7f020088;
        public static final int fog4 = 0x7f020089;
        public static final int fog5 = 0x7f02008a;
        public static final int ic_launcher = 0x7f020093;
        public static final int snowflake1 = 0x7f0200cc;
        public static final int snowflake2 = 0x7f0200cd;
        public static final int snowflake3 = 0x7f0200ce;
        public static final int snowflake4 = 0x7f0200cf;
        public static final int snowflake5 = 0x7f0200d0;
        public static final int spark1 = 0x7f0200d1;
        public static final int spark2 = 0x7f0200d2;
        public static final int spark3 = 0x7f0200d3;
        public static final int wallpaper_icon = 0x7f0200d4;
    }
    public static final class bool {
        public static final int ga_autoActivityTracking = 0x7f0a0007;
        public static final int ga_reportUncaughtExceptions = 0x7f0a0008;
    }
    public static final class array {
        public static final int play_order = 0x7f0c0003;
        public static final int play_order_values = 0x7f0c0004;
        public static final int sceneValues = 0x7f0c0007;
        public static final int scenes = 0x7f0c0008;
        public static final int transition_time = 0x7f0c0009;
        public static final int transition_time_values = 0x7f0c000a;
    }
}
