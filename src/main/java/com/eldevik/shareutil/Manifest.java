/*
 * Exposes one permission name as a compile-time string constant for reuse.
 */
package com.eldevik.shareutil;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String run = "getui.permission.GetuiService.com.eldevik.run";
    }
}
