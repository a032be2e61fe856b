package android.arch.lifecycle.reactivestreams;

public final class R {
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;
    }

    public static final class id {
        public static final int action_container = 2131165192;
        public static final int action_divider = 2131165194;
        public static final int action_image = 2131165195;
        public static final int action_text = 2131165201;
        public static final int actions = 2131165202;
        public static final int async = 2131165209;
        public static final int blocking = 2131165214;
        public static final int chronometer = 2131165223;
        public static final int forever = 2131165249;
        public static final int icon = 2131165252;
        public static final int icon_group = 2131165253;
        public static final int info = 2131165257;
        public static final int italic = 2131165259;
        public static final int line1 = 2131165265;
        public static final int line3 = 2131165266;
        public static final int normal = 2131165276;
        public static final int notification_background = 2131165277;
        public static final int notification_main_column = 2131165278;
        public static final int notification_main_column_container = 2131165279;
        public static final int right_icon = 2131165288;
        public static final int right_side = 2131165289;
        public static final int text = 2131165320;
        public static final int text2 = 2131165321;
        public static final int time = 2131165324;
        public static final int title = 2131165325;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131361867;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131230724;
    }

    public static final class attr {
        public static final int font = 2130837633;
        public static final int fontProviderAuthority = 2130837634;
        public static final int fontProviderCerts = 2130837635;
        public static final int fontProviderFetchStrategy = 2130837636;
        public static final int fontProviderFetchTimeout = 2130837637;
        public static final int fontProviderPackage = 2130837638;
        public static final int fontProviderQuery = 2130837639;
        public static final int fontStyle = 2130837640;
        public static final int fontWeight = 2130837641;
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{
                2130837634,
                2130837635,
                2130837636,
                2130837637,
                2130837638,
                2130837639};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{
                2130837633,
                2130837640,
                2130837641};
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131427588;
        public static final int TextAppearance_Compat_Notification_Info = 2131427589;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131427591;
        public static final int TextAppearance_Compat_Notification_Time = 2131427594;
        public static final int TextAppearance_Compat_Notification_Title = 2131427596;
        public static final int Widget_Compat_NotificationActionContainer = 2131427711;
        public static final int Widget_Compat_NotificationActionText = 2131427712;
    }

    public static final class layout {
        public static final int notification_action = 2131296294;
        public static final int notification_action_tombstone = 2131296295;
        public static final int notification_template_custom_big = 2131296303;
        public static final int notification_template_icon_group = 2131296304;
        public static final int notification_template_part_chronometer = 2131296308;
        public static final int notification_template_part_time = 2131296309;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034205;
        public static final int compat_button_inset_vertical_material = 2131034206;
        public static final int compat_button_padding_horizontal_material = 2131034207;
        public static final int compat_button_padding_vertical_material = 2131034208;
        public static final int compat_control_corner_material = 2131034209;
        public static final int notification_action_icon_size = 2131034219;
        public static final int notification_action_text_size = 2131034220;
        public static final int notification_big_circle_margin = 2131034221;
        public static final int notification_content_margin_start = 2131034222;
        public static final int notification_large_icon_height = 2131034223;
        public static final int notification_large_icon_width = 2131034224;
        public static final int notification_main_column_padding_top = 2131034225;
        public static final int notification_media_narrow_margin = 2131034226;
        public static final int notification_right_icon_size = 2131034227;
        public static final int notification_right_side_padding_top = 2131034228;
        public static final int notification_small_icon_background_padding = 2131034229;
        public static final int notification_small_icon_size_as_large = 2131034230;
        public static final int notification_subtext_size = 2131034231;
        public static final int notification_top_pad = 2131034232;
        public static final int notification_top_pad_large_text = 2131034233;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099795;
        public static final int notification_bg = 2131099796;
        public static final int notification_bg_low = 2131099797;
        public static final int notification_bg_low_normal = 2131099798;
        public static final int notification_bg_low_pressed = 2131099799;
        public static final int notification_bg_normal = 2131099800;
        public static final int notification_bg_normal_pressed = 2131099801;
        public static final int notification_icon_background = 2131099802;
        public static final int notification_template_icon_bg = 2131099803;
        public static final int notification_template_icon_low_bg = 2131099804;
        public static final int notification_tile_bg = 2131099805;
        public static final int notify_panel_notification_icon_bg = 2131099806;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968670;
        public static final int notification_icon_bg_color = 2130968671;
        public static final int ripple_material_light = 2130968682;
        public static final int secondary_text_default_material_light = 2130968684;
    }
}
