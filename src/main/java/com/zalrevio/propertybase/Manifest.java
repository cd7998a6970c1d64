/*
 * Holds string constants for custom permission names, grouped in a nested permission class so code
 * refers to them as Manifest.permission.NAME. The values are only declared here; nothing in this
 * class checks or requests them.
 */
package com.zalrevio.propertybase;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalrevio.propertybase.permission.C2D_MESSAGE";
        public static final String propertybase = "getui.permission.GetuiService.com.mysoft.propertybase";
        public static final String MESSAGE = "com.zalrevio.propertybase.push.permission.MESSAGE";
        public static final String PUSH_WRITE_PROVIDER = "com.zalrevio.propertybase.permission.PUSH_WRITE_PROVIDER";
        public static final String MIPUSH_RECEIVE = "com.zalrevio.propertybase.permission.MIPUSH_RECEIVE";
        public static final String PUSH_PROVIDER = "com.zalrevio.propertybase.permission.PUSH_PROVIDER";
        public static final String PROCESS_PUSH_MSG = "com.zalrevio.propertybase.permission.PROCESS_PUSH_MSG";
    }
}
