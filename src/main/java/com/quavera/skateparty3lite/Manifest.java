/*
 * Defines the C2D_MESSAGE permission name as a compile-time constant string for this package.
 */
package com.quavera.skateparty3lite;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quavera.skateparty3lite.permission.C2D_MESSAGE";
    }
}
