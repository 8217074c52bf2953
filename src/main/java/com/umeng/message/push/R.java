package com.umeng.message.push;

public final class R {

    public static final class color {
        public static final int upush_notification_content_color = 2131034465;
        public static final int upush_notification_title_color = 2131034466;
        private color() {}
    }

    public static final class drawable {
        public static final int umeng_p_btn_blue = 2131166177;
        public static final int umeng_p_fb_close = 2131166178;
        public static final int umeng_p_fb_mark = 2131166179;
        public static final int umeng_p_fi_close = 2131166180;
        public static final int umeng_p_fi_mark = 2131166181;
        public static final int umeng_p_interstitial_mark = 2131166182;
        public static final int umeng_p_sound_off = 2131166183;
        public static final int umeng_p_sound_on = 2131166184;
        private drawable() {}
    }

    public static final class id {
        public static final int um_interstitial_bottom = 2131297564;
        public static final int um_interstitial_btn_detail = 2131297565;
        public static final int um_interstitial_content = 2131297566;
        public static final int um_interstitial_frame = 2131297567;
        public static final int um_interstitial_iv_close = 2131297568;
        public static final int um_interstitial_iv_logo = 2131297569;
        public static final int um_interstitial_mark = 2131297570;
        public static final int um_interstitial_tv_content = 2131297571;
        public static final int um_interstitial_tv_title = 2131297572;
        public static final int umeng_fi_close = 2131297573;
        public static final int umeng_fi_img = 2131297574;
        public static final int umeng_fi_mark = 2131297575;
        public static final int upush_notification_app_name = 2131297588;
        public static final int upush_notification_banner = 2131297589;
        public static final int upush_notification_content = 2131297590;
        public static final int upush_notification_content_layout = 2131297591;
        public static final int upush_notification_date = 2131297592;
        public static final int upush_notification_large_iv = 2131297593;
        public static final int upush_notification_shade_iv = 2131297594;
        public static final int upush_notification_small_icon = 2131297595;
        public static final int upush_notification_title = 2131297596;
        public static final int upush_notification_top_layout = 2131297597;
        private id() {}
    }

    public static final class layout {
        public static final int umeng_p_fi_layout = 2131493214;
        public static final int umeng_p_interstitial_btm_layout = 2131493215;
        public static final int umeng_p_interstitial_layout = 2131493216;
        public static final int upush_notification_banner_layout = 2131493219;
        public static final int upush_notification_shade_layout = 2131493220;
        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131755074;
        public static final int umeng_p_btn_detail = 2131755524;
        private string() {}
    }

    private R() {}
}
