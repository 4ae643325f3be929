/*
 * Holds one app-wide constant: a phone number kept as a string.
 */
package com.dalrivia.didi.util;

public class Constants {
    public static final String PHONE_NUMBER = "4001234567";
}
