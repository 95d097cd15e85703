/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.welredex.islamalarm;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.welredex.islamalarm.permission.C2D_MESSAGE";
    }
}
