package com.quavera.skateparty3lite;

/**
 * No bool IDs are declared here, so none can be referenced through this class.
 */
public final class R$bool {
  private R$bool() {}
}
