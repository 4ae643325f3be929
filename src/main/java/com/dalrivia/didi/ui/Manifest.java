/*
 * Exposes one custom permission name as a string constant.
 */
package com.dalrivia.didi.ui;

public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dalrivia.didi.ui.permission.JPUSH_MESSAGE";
    }
}
