package com.quavera.skateparty3lite;

/**
 * IDs follow the 0xPPTTEEEE layout: 0x7f01002b is package 0x7f, type 0x01, entry 0x2b (43).
 */
public final class R$anim {
  public static final int mbridge_reward_activity_open = 0x7f01002b;

  public static final int mbridge_reward_activity_stay = 0x7f01002c;

  private R$anim() {}
}
