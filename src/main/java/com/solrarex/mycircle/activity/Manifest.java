/*
 * Holds one permission name string as a constant, nested in a permission class.
 */
package com.solrarex.mycircle.activity;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.solrarex.mycircle.activity.permission.JPUSH_MESSAGE";
    }
    
}
