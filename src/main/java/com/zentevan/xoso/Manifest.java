/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.zentevan.xoso;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zentevan.xoso.permission.C2D_MESSAGE";
    }
}
