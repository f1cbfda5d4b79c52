package com.solroren.swe.sync.ie;

public final class R {
    private R() {}

    public static final class attr {
        public static final int font = 0x7f0401a9;
        public static final int fontProviderAuthority = 0x7f0401ab;
        public static final int fontProviderCerts = 0x7f0401ac;
        public static final int fontProviderFetchStrategy = 0x7f0401ad;
        public static final int fontProviderFetchTimeout = 0x7f0401ae;
        public static final int fontProviderPackage = 0x7f0401af;
        public static final int fontProviderQuery = 0x7f0401b0;
        public static final int fontStyle = 0x7f0401b1;
        public static final int fontWeight = 0x7f0401b3;

        private attr() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;

        private bool() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f060118;
        public static final int notification_icon_bg_color = 0x7f060119;
        public static final int ripple_material_light = 0x7f060128;
        public static final int secondary_text_default_material_light = 0x7f06012a;

        private color() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f0700ac;
        public static final int compat_button_inset_vertical_material = 0x7f0700ad;
        public static final int compat_button_padding_horizontal_material = 0x7f0700ae;
        public static final int compat_button_padding_vertical_material = 0x7f0700af;
        public static final int compat_control_corner_material = 0x7f0700b0;
        public static final int notification_action_icon_size = 0x7f0701ac;
        public static final int notification_action_text_size = 0x7f0701ad;
        public static final int notification_big_circle_margin = 0x7f0701ae;
        public static final int notification_content_margin_start = 0x7f0701af;
        public static final int notification_large_icon_height = 0x7f0701b0;
        public static final int notification_large_icon_width = 0x7f0701b1;
        public static final int notification_main_column_padding_top = 0x7f0701b2;
        public static final int notification_media_narrow_margin = 0x7f0701b3;
        public static final int notification_right_icon_size = 0x7f0701b4;
        public static final int notification_right_side_padding_top = 0x7f0701b5;
        public static final int notification_small_icon_background_padding = 0x7f0701b6;
        public static final int notification_small_icon_size_as_large = 0x7f0701b7;
        public static final int notification_subtext_size = 0x7f0701b8;
        public static final int notification_top_pad = 0x7f0701b9;
        public static final int notification_top_pad_large_text = 0x7f0701ba;

        private dimen() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f08040f;
        public static final int notification_bg = 0x7f080410;
        public static final int notification_bg_low = 0x7f080411;
        public static final int notification_bg_low_normal = 0x7f080412;
        public static final int notification_bg_low_pressed = 0x7f080413;
        public static final int notification_bg_normal = 0x7f080414;
        public static final int notification_bg_normal_pressed = 0x7f080415;
        public static final int notification_icon_background = 0x7f080416;
        public static final int notification_template_icon_bg = 0x7f080417;
        public static final int notification_template_icon_low_bg = 0x7f080418;
        public static final int notification_tile_bg = 0x7f080419;
        public static final int notify_panel_notification_icon_bg = 0x7f08041a;

        private drawable() {}
    }

    public static final class id {
        public static final int action_container = 0x7f0900b2;
        public static final int action_divider = 0x7f0900b5;
        public static final int action_image = 0x7f0900b6;
        public static final int action_text = 0x7f0900bc;
        public static final int actions = 0x7f0900bd;
        public static final int async = 0x7f0900e1;
        public static final int blocking = 0x7f0900f2;
        public static final int chronometer = 0x7f09013a;
        public static final int forever = 0x7f0902ef;
        public static final int icon = 0x7f090667;
        public static final int icon_group = 0x7f09066a;
        public static final int info = 0x7f090688;
        public static final int italic = 0x7f0906a2;
        public static final int line1 = 0x7f090929;
        public static final int line3 = 0x7f09092a;
        public static final int normal = 0x7f0909d1;
        public static final int notification_background = 0x7f0909d2;
        public static final int notification_main_column = 0x7f0909d3;
        public static final int notification_main_column_container = 0x7f0909d4;
        public static final int right_icon = 0x7f090b07;
        public static final int right_side = 0x7f090b08;
        public static final int text = 0x7f090d49;
        public static final int text2 = 0x7f090d4a;
        public static final int time = 0x7f090d76;
        public static final int title = 0x7f090d89;

        private id() {}
    }

    public static final class integer {
        public static final int resolution_id = 0x7f0a001c;
        public static final int status_bar_notification_info_maxnum = 0x7f0a001e;

        private integer() {}
    }

    public static final class layout {
        public static final int notification_action = 0x7f0c020a;
        public static final int notification_action_tombstone = 0x7f0c020b;
        public static final int notification_template_custom_big = 0x7f0c0211;
        public static final int notification_template_icon_group = 0x7f0c0212;
        public static final int notification_template_part_chronometer = 0x7f0c0217;
        public static final int notification_template_part_time = 0x7f0c0218;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 0x7f100034;
        public static final int const_locale_lang;
        public static final int error_license_all_ok = 0x7f1000a8;
        public static final int error_license_certificate_broken = 0x7f1000a9;
        public static final int error_license_device_not_authorized = 0x7f1000aa;
        public static final int error_license_expired = 0x7f1000ab;
        public static final int error_license_last_day = 0x7f1000ac;
        public static final int error_license_license_broken = 0x7f1000ad;
        public static final int error_license_server_not_found = 0x7f1000ae;
        public static final int error_sync_authentication_required = 0x7f1000af;
        public static final int error_sync_certificate_error = 0x7f1000b0;
        public static final int error_sync_file_download = 0x7f1000b1;
        public static final int error_sync_file_to_long = 0x7f1000b2;
        public static final int error_sync_first_sync_main_db_exists = 0x7f1000b3;
        public static final int error_sync_invalid_data = 0x7f1000b4;
        public static final int error_sync_license_error = 0x7f1000b5;
        public static final int error_sync_not_authorized_db = 0x7f1000b6;
        public static final int error_sync_not_implemented_sync_task = 0x7f1000b7;
        public static final int error_sync_other = 0x7f1000b8;
        public static final int error_sync_rpc_no_response = 0x7f1000b9;
        public static final int error_sync_schema_error = 0x7f1000ba;
        public static final int error_sync_server_error = 0x7f1000bb;
        public static final int error_sync_server_not_found = 0x7f1000bc;
        public static final int error_sync_too_many_files = 0x7f1000bd;
        public static final int error_sync_unexpected_message_type = 0x7f1000be;
        public static final int status_bar_notification_info_overflow = 0x7f100a33;

        static {
            const_locale_lang = 0x7f100079;
        }

        private string() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f110183;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f110184;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f110186;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f110189;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f11018b;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f110276;
        public static final int Widget_Compat_NotificationActionText = 0x7f110277;

        private style() {}
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = { 0x7f0401ab, 0x7f0401ac, 0x7f0401ad, 0x7f0401ae, 0x7f0401af, 0x7f0401b0 };
        public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0401a9, 0x7f0401b1, 0x7f0401b2, 0x7f0401b3, 0x7f0403a6 };

        private styleable() {}
    }

}
