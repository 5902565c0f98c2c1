package com.quavera.skateparty3lite;

/**
 * Every color ID has type byte 0x06, and entries run without gaps from 0x30e to 0x349. These are
 * static final int constants, so Java inlines them into callers at compile time. A value changed
 * here does not reach classes that were already compiled against the old one.
 */
public final class R$color {
  public static final int mbridge_black = 0x7f06030e;

  public static final int mbridge_black_66 = 0x7f06030f;

  public static final int mbridge_black_alpha_50 = 0x7f060310;

  public static final int mbridge_cm_feedback_dialog_chice_bg_pressed = 0x7f060311;

  public static final int mbridge_cm_feedback_rb_text_color_color_list = 0x7f060312;

  /**
   * Hex digits in a name are not the color. The int is a resource ID, so the ARGB value must come
   * from a Resources lookup, never from this number.
   */
  public static final int mbridge_color_999999 = 0x7f060313;

  public static final int mbridge_color_cc000000 = 0x7f060314;

  /**
   * This is a separate entry from mbridge_color_cc000000, with the ID right after it, 0x315 versus
   * 0x314.
   */
  public static final int mbridge_color_cc0000001 = 0x7f060315;

  public static final int mbridge_common_white = 0x7f060316;

  public static final int mbridge_cpb_blue = 0x7f060317;

  public static final int mbridge_cpb_blue_dark = 0x7f060318;

  public static final int mbridge_cpb_green = 0x7f060319;

  public static final int mbridge_cpb_green_dark = 0x7f06031a;

  public static final int mbridge_cpb_grey = 0x7f06031b;

  public static final int mbridge_cpb_red = 0x7f06031c;

  public static final int mbridge_cpb_red_dark = 0x7f06031d;

  public static final int mbridge_cpb_white = 0x7f06031e;

  public static final int mbridge_dd_grey = 0x7f06031f;

  public static final int mbridge_ee_grey = 0x7f060320;

  public static final int mbridge_interstitial_black = 0x7f060321;

  public static final int mbridge_interstitial_white = 0x7f060322;

  public static final int mbridge_more_offer_list_bg = 0x7f060323;

  public static final int mbridge_nativex_cta_txt_nor = 0x7f060324;

  public static final int mbridge_nativex_cta_txt_pre = 0x7f060325;

  public static final int mbridge_nativex_land_cta_bg_nor = 0x7f060326;

  public static final int mbridge_nativex_por_cta_bg_nor = 0x7f060327;

  public static final int mbridge_nativex_por_cta_bg_pre = 0x7f060328;

  /**
   * The same name also appears in R$drawable as 0x7f0801e6. Only the type byte, 0x06 here and 0x08
   * there, tells the two IDs apart.
   */
  public static final int mbridge_nativex_sound_bg = 0x7f060329;

  public static final int mbridge_purple_200 = 0x7f06032a;

  public static final int mbridge_purple_500 = 0x7f06032b;

  public static final int mbridge_purple_700 = 0x7f06032c;

  public static final int mbridge_reward_black = 0x7f06032d;

  public static final int mbridge_reward_cta_bg = 0x7f06032e;

  public static final int mbridge_reward_desc_textcolor = 0x7f06032f;

  public static final int mbridge_reward_endcard_hor_bg = 0x7f060330;

  public static final int mbridge_reward_endcard_land_bg = 0x7f060331;

  public static final int mbridge_reward_endcard_line_bg = 0x7f060332;

  public static final int mbridge_reward_endcard_vast_bg = 0x7f060333;

  public static final int mbridge_reward_kiloo_background = 0x7f060334;

  public static final int mbridge_reward_layer_text_bg = 0x7f060335;

  public static final int mbridge_reward_minicard_bg = 0x7f060336;

  /**
   * This name and the ones with the 1 and 2 suffixes are three distinct IDs, 0x337, 0x338 and
   * 0x339. Swapping them changes which resource is resolved.
   */
  public static final int mbridge_reward_six_black_transparent = 0x7f060337;

  public static final int mbridge_reward_six_black_transparent1 = 0x7f060338;

  public static final int mbridge_reward_six_black_transparent2 = 0x7f060339;

  public static final int mbridge_reward_title_textcolor = 0x7f06033a;

  public static final int mbridge_reward_white = 0x7f06033b;

  public static final int mbridge_splash_count_time_skip_text_color = 0x7f06033c;

  public static final int mbridge_teal_200 = 0x7f06033d;

  public static final int mbridge_teal_700 = 0x7f06033e;

  public static final int mbridge_video_common_alertview_bg = 0x7f06033f;

  public static final int mbridge_video_common_alertview_cancel_button_bg_default = 0x7f060340;

  public static final int mbridge_video_common_alertview_cancel_button_bg_pressed = 0x7f060341;

  public static final int mbridge_video_common_alertview_cancel_button_textcolor = 0x7f060342;

  public static final int mbridge_video_common_alertview_confirm_button_bg_default = 0x7f060343;

  public static final int mbridge_video_common_alertview_confirm_button_bg_pressed = 0x7f060344;

  public static final int mbridge_video_common_alertview_confirm_button_textcolor = 0x7f060345;

  public static final int mbridge_video_common_alertview_content_textcolor = 0x7f060346;

  public static final int mbridge_video_common_alertview_feedback_rb_bg = 0x7f060347;

  public static final int mbridge_video_common_alertview_title_textcolor = 0x7f060348;

  public static final int mbridge_white = 0x7f060349;

  private R$color() {}
}
