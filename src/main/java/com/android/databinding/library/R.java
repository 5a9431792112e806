package com.android.databinding.library;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int font = 0x7f04012c;
        public static final int fontProviderAuthority = 0x7f04012f;
        public static final int fontProviderCerts = 0x7f040130;
        public static final int fontProviderFetchStrategy = 0x7f040131;
        public static final int fontProviderFetchTimeout = 0x7f040132;
        public static final int fontProviderPackage = 0x7f040133;
        public static final int fontProviderQuery = 0x7f040134;
        public static final int fontStyle = 0x7f040135;
        public static final int fontWeight = 0x7f040137;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 0x7f050000;
    }

    public static final class color {
        private color() {}

        public static final int notification_action_color_filter = 0x7f0600ba;
        public static final int notification_icon_bg_color = 0x7f0600bb;
        public static final int ripple_material_light = 0x7f0600d4;
        public static final int secondary_text_default_material_light = 0x7f0600d6;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 0x7f070064;
        public static final int compat_button_inset_vertical_material = 0x7f070065;
        public static final int compat_button_padding_horizontal_material = 0x7f070066;
        public static final int compat_button_padding_vertical_material = 0x7f070067;
        public static final int compat_control_corner_material = 0x7f070068;
        public static final int notification_action_icon_size = 0x7f0700ea;
        public static final int notification_action_text_size = 0x7f0700eb;
        public static final int notification_big_circle_margin = 0x7f0700ec;
        public static final int notification_content_margin_start = 0x7f0700ed;
        public static final int notification_large_icon_height = 0x7f0700ee;
        public static final int notification_large_icon_width = 0x7f0700ef;
        public static final int notification_main_column_padding_top = 0x7f0700f0;
        public static final int notification_media_narrow_margin = 0x7f0700f1;
        public static final int notification_right_icon_size = 0x7f0700f2;
        public static final int notification_right_side_padding_top = 0x7f0700f3;
        public static final int notification_small_icon_background_padding = 0x7f0700f4;
        public static final int notification_small_icon_size_as_large = 0x7f0700f5;
        public static final int notification_subtext_size = 0x7f0700f6;
        public static final int notification_top_pad = 0x7f0700f7;
        public static final int notification_top_pad_large_text = 0x7f0700f8;
    }

    public static final class drawable {
        private drawable() {}

        public static final int notification_action_background = 0x7f080158;
        public static final int notification_bg = 0x7f080159;
        public static final int notification_bg_low = 0x7f08015a;
        public static final int notification_bg_low_normal = 0x7f08015b;
        public static final int notification_bg_low_pressed = 0x7f08015c;
        public static final int notification_bg_normal = 0x7f08015d;
        public static final int notification_bg_normal_pressed = 0x7f08015e;
        public static final int notification_icon_background = 0x7f08015f;
        public static final int notification_template_icon_bg = 0x7f080160;
        public static final int notification_template_icon_low_bg = 0x7f080161;
        public static final int notification_tile_bg = 0x7f080162;
        public static final int notify_panel_notification_icon_bg = 0x7f080163;
    }

    public static final class id {
        private id() {}
        public static final int dataBinding = 0x7f0a0087;

        public static final int action_container = 0x7f0a002b;
        public static final int action_divider = 0x7f0a002d;
        public static final int action_image = 0x7f0a002e;
        public static final int action_text = 0x7f0a0034;
        public static final int actions = 0x7f0a0035;
        public static final int async = 0x7f0a004b;
        public static final int blocking = 0x7f0a0054;
        public static final int chronometer = 0x7f0a006b;
        public static final int forever = 0x7f0a00c8;
        public static final int icon = 0x7f0a00d7;
        public static final int icon_group = 0x7f0a00d8;
        public static final int info = 0x7f0a00ed;
        public static final int italic = 0x7f0a00f1;
        public static final int line1 = 0x7f0a00fd;
        public static final int line3 = 0x7f0a00fe;
        public static final int normal = 0x7f0a0133;
        public static final int notification_background = 0x7f0a0136;
        public static final int notification_main_column = 0x7f0a0137;
        public static final int notification_main_column_container = 0x7f0a0138;
        public static final int right_icon = 0x7f0a0185;
        public static final int right_side = 0x7f0a0186;
        public static final int text = 0x7f0a01d4;
        public static final int text2 = 0x7f0a01d6;
        public static final int time = 0x7f0a01ea;
        public static final int title = 0x7f0a01ec;
    }

    public static final class integer {
        private integer() {}

        public static final int status_bar_notification_info_maxnum = 0x7f0b0010;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 0x7f0d005b;
        public static final int notification_action_tombstone = 0x7f0d005c;
        public static final int notification_template_custom_big = 0x7f0d0063;
        public static final int notification_template_icon_group = 0x7f0d0064;
        public static final int notification_template_part_chronometer = 0x7f0d0068;
        public static final int notification_template_part_time = 0x7f0d0069;
    }

    public static final class string {
        private string() {}

        public static final int status_bar_notification_info_overflow = 0x7f1100f5;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 0x7f120140;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f120141;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f120143;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f120146;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f120148;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f1201f2;
        public static final int Widget_Compat_NotificationActionText = 0x7f1201f3;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] FontFamily = { 0x7f04012f, 0x7f040130, 0x7f040131, 0x7f040132, 0x7f040133, 0x7f040134 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = { android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings, 0x7f04012c, 0x7f040135, 0x7f040136, 0x7f040137, 0x7f0402cd };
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
    }
}
