package com.tencent.wnsnetsdk;

public final class R {
  public static final class attr {
    public static final int font = 0x7f04013a;
    public static final int fontProviderAuthority = 0x7f04013c;
    public static final int fontProviderCerts = 0x7f04013d;
    public static final int fontProviderFetchStrategy = 0x7f04013e;
    public static final int fontProviderFetchTimeout = 0x7f04013f;
    public static final int fontProviderPackage = 0x7f040140;
    public static final int fontProviderQuery = 0x7f040141;
    public static final int fontStyle = 0x7f040143;
    public static final int fontWeight = 0x7f040145;
  }
  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 0x7f050000;
  }
  public static final class color {
    public static final int notification_action_color_filter = 0x7f0600e3;
    public static final int notification_icon_bg_color = 0x7f0600e4;
    public static final int notification_material_background_media_default_color = 0x7f0600e5;
    public static final int primary_text_default_material_dark = 0x7f0600ea;
    public static final int ripple_material_light = 0x7f0600f0;
    public static final int secondary_text_default_material_dark = 0x7f0600f1;
    public static final int secondary_text_default_material_light = 0x7f0600f2;
  }
  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 0x7f07006a;
    public static final int compat_button_inset_vertical_material = 0x7f07006b;
    public static final int compat_button_padding_horizontal_material = 0x7f07006c;
    public static final int compat_button_padding_vertical_material = 0x7f07006d;
    public static final int compat_control_corner_material = 0x7f07006e;
    public static final int notification_action_icon_size = 0x7f07017b;
    public static final int notification_action_text_size = 0x7f07017c;
    public static final int notification_big_circle_margin = 0x7f07017d;
    public static final int notification_content_margin_start = 0x7f07017e;
    public static final int notification_large_icon_height = 0x7f07017f;
    public static final int notification_large_icon_width = 0x7f070180;
    public static final int notification_main_column_padding_top = 0x7f070181;
    public static final int notification_media_narrow_margin = 0x7f070182;
    public static final int notification_right_icon_size = 0x7f070183;
    public static final int notification_right_side_padding_top = 0x7f070184;
    public static final int notification_small_icon_background_padding = 0x7f070185;
    public static final int notification_small_icon_size_as_large = 0x7f070186;
    public static final int notification_subtext_size = 0x7f070187;
    public static final int notification_top_pad = 0x7f070188;
    public static final int notification_top_pad_large_text = 0x7f070189;
  }
  public static final class drawable {
    public static final int notification_action_background = 0x7f08010b;
    public static final int notification_bg = 0x7f08010c;
    public static final int notification_bg_low = 0x7f08010d;
    public static final int notification_bg_low_normal = 0x7f08010e;
    public static final int notification_bg_low_pressed = 0x7f08010f;
    public static final int notification_bg_normal = 0x7f080110;
    public static final int notification_bg_normal_pressed = 0x7f080111;
    public static final int notification_icon_background = 0x7f080112;
    public static final int notification_template_icon_bg = 0x7f080113;
    public static final int notification_template_icon_low_bg = 0x7f080114;
    public static final int notification_tile_bg = 0x7f080115;
    public static final int notify_panel_notification_icon_bg = 0x7f080116;
  }
  public static final class id {
    public static final int action0 = 0x7f0a002b;
    public static final int action_container = 0x7f0a0033;
    public static final int action_divider = 0x7f0a0035;
    public static final int action_image = 0x7f0a0036;
    public static final int action_text = 0x7f0a003c;
    public static final int actions = 0x7f0a003d;
    public static final int async = 0x7f0a0045;
    public static final int blocking = 0x7f0a005e;
    public static final int cancel_action = 0x7f0a0075;
    public static final int chronometer = 0x7f0a0082;
    public static final int end_padder = 0x7f0a00ae;
    public static final int forever = 0x7f0a00f8;
    public static final int icon = 0x7f0a0104;
    public static final int icon_group = 0x7f0a0105;
    public static final int info = 0x7f0a0119;
    public static final int italic = 0x7f0a011b;
    public static final int line1 = 0x7f0a0138;
    public static final int line3 = 0x7f0a0139;
    public static final int media_actions = 0x7f0a0148;
    public static final int normal = 0x7f0a0175;
    public static final int notification_background = 0x7f0a0176;
    public static final int notification_main_column = 0x7f0a0177;
    public static final int notification_main_column_container = 0x7f0a0178;
    public static final int right_icon = 0x7f0a019a;
    public static final int right_side = 0x7f0a019b;
    public static final int status_bar_latest_event_content = 0x7f0a01d7;
    public static final int text = 0x7f0a01f0;
    public static final int text2 = 0x7f0a01f1;
    public static final int time = 0x7f0a0202;
    public static final int title = 0x7f0a0204;
  }
  public static final class integer {
    public static final int cancel_button_image_alpha = 0x7f0b0004;
    public static final int status_bar_notification_info_maxnum = 0x7f0b0017;
  }
  public static final class layout {
    public static final int notification_action = 0x7f0d007e;
    public static final int notification_action_tombstone = 0x7f0d007f;
    public static final int notification_media_action = 0x7f0d0080;
    public static final int notification_media_cancel_action = 0x7f0d0081;
    public static final int notification_template_big_media = 0x7f0d0082;
    public static final int notification_template_big_media_custom = 0x7f0d0083;
    public static final int notification_template_big_media_narrow = 0x7f0d0084;
    public static final int notification_template_big_media_narrow_custom = 0x7f0d0085;
    public static final int notification_template_custom_big = 0x7f0d0086;
    public static final int notification_template_icon_group = 0x7f0d0087;
    public static final int notification_template_lines_media = 0x7f0d0088;
    public static final int notification_template_media = 0x7f0d0089;
    public static final int notification_template_media_custom = 0x7f0d008a;
    public static final int notification_template_part_chronometer = 0x7f0d008b;
    public static final int notification_template_part_time = 0x7f0d008c;
  }
  public static final class string {
    public static final int app_name = 0x7f12001c;
    public static final int status_bar_notification_info_overflow = 0x7f1200ec;
  }
  public static final class style {
    public static final int TextAppearance_Compat_Notification = 0x7f130195;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f130196;
    public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f130197;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f130198;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f130199;
    public static final int TextAppearance_Compat_Notification_Media = 0x7f13019a;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f13019b;
    public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f13019c;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f13019d;
    public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f13019e;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f130284;
    public static final int Widget_Compat_NotificationActionText = 0x7f130285;
  }
  public static final class styleable {
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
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
    public static final int FontFamily_fontProviderSystemFontFamily = 6;
    public static final int[] FontFamily = {
      0x7f04013c, 0x7f04013d, 0x7f04013e, 0x7f04013f,
      0x7f040140, 0x7f040141, 0x7f040142
    };
    public static final int[] FontFamilyFont = {
      0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
      0x01010570, 0x7f04013a, 0x7f040143, 0x7f040144,
      0x7f040145, 0x7f0402bf
    };
  }
}
