package com.cyroria.sufraty;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name strings referenced from code by constant.
         */
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
        /**
         * Permission to receive Google Cloud Messaging messages
         */
        public static final String C2D_MESSAGE="com.cyroria.sufraty.permission.C2D_MESSAGE";
    }
}
