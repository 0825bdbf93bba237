package br.com.cyrorel.lib;

public final class R {
    public static final class attr {
        public static final int buttonSize = 0x7f010101;
        public static final int circleCrop = 0x7f0100e3;
        public static final int colorScheme = 0x7f010102;
        public static final int imageAspectRatio = 0x7f0100e2;
        public static final int imageAspectRatioAdjust = 0x7f0100e1;
        public static final int scopeUris = 0x7f010103;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f0a0094;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0a003c;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0a003d;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0a003e;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0a003f;
        public static final int common_google_signin_btn_text_light = 0x7f0a0095;
        public static final int common_google_signin_btn_text_light_default = 0x7f0a0040;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0a0041;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0a0042;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0a0043;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020082;
        public static final int common_google_signin_btn_icon_dark = 0x7f020083;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020084;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020085;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020086;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020087;
        public static final int common_google_signin_btn_icon_light = 0x7f020088;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f020089;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f02008a;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f02008b;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02008c;
        public static final int common_google_signin_btn_text_dark = 0x7f02008d;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f02008e;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f02008f;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020090;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020091;
        public static final int common_google_signin_btn_text_light = 0x7f020092;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020093;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020094;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020095;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f020096;
        public static final int common_ic_googleplayservices = 0x7f020097;
        public static final int custom_checkbox = 0x7f020098;
        public static final int ic_launcher = 0x7f02009b;
        public static final int ico_page_off = 0x7f0200b7;
        public static final int ico_page_on = 0x7f0200b8;
        public static final int unable = 0x7f02016a;
    }

    public static final class id {
        public static final int adjust_height = 0x7f0b0028;
        public static final int adjust_width = 0x7f0b0029;
        public static final int auto = 0x7f0b0038;
        public static final int dark = 0x7f0b0039;
        public static final int icon_only = 0x7f0b0035;
        public static final int light = 0x7f0b003a;
        public static final int none = 0x7f0b0014;
        public static final int standard = 0x7f0b0036;
        public static final int wide = 0x7f0b0037;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0c0004;
    }

    public static final class layout {
        public static final int main = 0x7f030027;
    }

    public static final class raw {
        public static final int gtm_analytics = 0x7f050000;
    }

    public static final class string {
        public static final int app_name = 0x7f06004e;
        public static final int common_google_play_services_enable_button = 0x7f060028;
        public static final int common_google_play_services_enable_text = 0x7f060029;
        public static final int common_google_play_services_enable_title = 0x7f06002a;
        public static final int common_google_play_services_install_button = 0x7f06002b;
        public static final int common_google_play_services_install_text_phone = 0x7f06002c;
        public static final int common_google_play_services_install_text_tablet = 0x7f06002d;
        public static final int common_google_play_services_install_title = 0x7f06002e;
        public static final int common_google_play_services_notification_ticker = 0x7f06002f;
        public static final int common_google_play_services_unknown_issue = 0x7f060030;
        public static final int common_google_play_services_unsupported_text = 0x7f060031;
        public static final int common_google_play_services_unsupported_title = 0x7f060032;
        public static final int common_google_play_services_update_button = 0x7f060033;
        public static final int common_google_play_services_update_text = 0x7f060034;
        public static final int common_google_play_services_update_title = 0x7f060035;
        public static final int common_google_play_services_updating_text = 0x7f060036;
        public static final int common_google_play_services_updating_title = 0x7f060037;
        public static final int common_google_play_services_wear_update_text = 0x7f060038;
        public static final int common_open_on_phone = 0x7f060039;
        public static final int common_signin_button_text = 0x7f06003a;
        public static final int common_signin_button_text_long = 0x7f06003b;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = { 0x7f0100e1, 0x7f0100e2, 0x7f0100e3 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = { 0x7f010101, 0x7f010102, 0x7f010103 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
