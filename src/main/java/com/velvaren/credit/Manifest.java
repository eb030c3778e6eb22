/*
 * Exposes a single permission name as a string constant inside a nested permission class.
 */
package com.velvaren.credit;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.velvaren.credit.permission.JPUSH_MESSAGE";
    }
}
