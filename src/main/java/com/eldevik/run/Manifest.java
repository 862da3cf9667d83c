/*
 * Holds one permission name: a fixed prefix joined to the app's package name.
 */
package com.eldevik.run;

public final class Manifest {
  public static final class permission {
    public static final String run="getui.permission.GetuiService."
        + "com.eldevik.run";
  }
}
