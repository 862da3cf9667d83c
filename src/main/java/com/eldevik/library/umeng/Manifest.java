/*
 * Holds one permission-name string constant for this package.
 */
package com.eldevik.library.umeng;

public final class Manifest {
  public static final class permission {
    public static final String run="getui.permission.GetuiService.com.eldevik.run";
  };
}
