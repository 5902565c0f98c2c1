package com.quavera.skateparty3lite;

/**
 * No font IDs are declared here, so none can be referenced through this class.
 */
public final class R$font {
  private R$font() {}
}
