/*
 * Holds the app's custom cloud-message permission name as a constant.
 */
package com.belneza.skoopevents;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.belneza.skoopevents.permission.C2D_MESSAGE";
  }
}
