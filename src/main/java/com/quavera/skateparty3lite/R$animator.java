package com.quavera.skateparty3lite;

public final class R$animator {
  /**
   * The private constructor keeps this constant holder from being instantiated.
   */
  private R$animator() {}
}
