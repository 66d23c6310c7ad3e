/*
 * Holds one permission name constant, built by joining two string literals.
 */
package com.bririzo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.app.bririzo.permission" +
                ".C2D_MESSAGE";
    }
}
