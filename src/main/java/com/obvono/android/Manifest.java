package com.obvono.android;

/**
 * Holds the custom permission names for this package.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission to use C2D messaging
     */
    public static final String C2D_MESSAGE="com.obvono.android.permission.C2D_MESSAGE";
  }
}
