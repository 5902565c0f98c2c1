package com.quavera.skateparty3lite;

/**
 * Dimension IDs use type byte 0x07. Each value is an ID, so pixel sizes come from a Resources
 * lookup, not from these ints.
 */
public final class R$dimen {
  public static final int mbridge_video_common_alertview_bg_padding = 0x7f07029d;

  public static final int mbridge_video_common_alertview_button_height = 0x7f07029e;

  public static final int mbridge_video_common_alertview_button_margintop = 0x7f07029f;

  public static final int mbridge_video_common_alertview_button_radius = 0x7f0702a0;

  public static final int mbridge_video_common_alertview_button_textsize = 0x7f0702a1;

  public static final int mbridge_video_common_alertview_button_width = 0x7f0702a2;

  public static final int mbridge_video_common_alertview_content_margintop = 0x7f0702a3;

  public static final int mbridge_video_common_alertview_content_size = 0x7f0702a4;

  /**
   * The max and min widths are separate IDs, 0x2a5 and 0x2a6, and each must be resolved on its
   * own.
   */
  public static final int mbridge_video_common_alertview_contentview_maxwidth = 0x7f0702a5;

  public static final int mbridge_video_common_alertview_contentview_minwidth = 0x7f0702a6;

  public static final int mbridge_video_common_alertview_title_size = 0x7f0702a7;

  private R$dimen() {}
}
