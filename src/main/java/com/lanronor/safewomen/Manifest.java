/*
 * Holds the app's custom permission name as a constant.
 */
package com.lanronor.safewomen;

public final class Manifest {
    public static final class permission {
        public static final String safewomen = "getui.permission.GetuiService.com.lanronor.safewomen";
    }
}
