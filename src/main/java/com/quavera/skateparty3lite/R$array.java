package com.quavera.skateparty3lite;

/**
 * No array IDs are declared, so nothing can be referenced through this class.
 */
public final class R$array {
  private R$array() {}
}
