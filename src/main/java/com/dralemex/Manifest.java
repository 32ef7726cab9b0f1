/*
 * Holds custom permission names as string constants, so code can refer to them without repeating
 * the literals.
 */
package com.dralemex;

public final class Manifest {
    public static final class permission {
        /**  百度地图定位权限
         */
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        /**
         * jpush permission
         */
        public static final String JPUSH_MESSAGE="com.dralemex.permission.JPUSH_MESSAGE";
    }
}
