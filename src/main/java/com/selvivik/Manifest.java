/*
 * Holds one permission name string as a constant under a nested class.
 */
package com.selvivik;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.selvivik.permission.C2D_MESSAGE";
    }
}
