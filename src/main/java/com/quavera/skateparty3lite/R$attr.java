package com.quavera.skateparty3lite;

/**
 * Attr IDs share type byte 0x04 and run without gaps from entry 0x341 to 0x346.
 */
public final class R$attr {
  public static final int mbridge_click = 0x7f040341;

  public static final int mbridge_data = 0x7f040342;

  public static final int mbridge_effect = 0x7f040343;

  public static final int mbridge_effect_strategy = 0x7f040344;

  public static final int mbridge_report = 0x7f040345;

  public static final int mbridge_strategy = 0x7f040346;

  private R$attr() {}
}
