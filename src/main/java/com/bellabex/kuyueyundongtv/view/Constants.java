/*
 * Shared view constants: key-type codes, the interval in ms after which StickView flags its next
 * axis report, and the scroller range that StickView uses as spring-back progress.
 */
package com.bellabex.kuyueyundongtv.view;

public class Constants {

    public static final int KEY_TYPE_CIRCLE = 0;
    public static final int KEY_TYPE_OVAL = 1;
    public static final int KEY_TYPE_LEFT_STICK = 2;
    public static final int KEY_TYPE_RIGHT_STICK = 3;
    public static final int KEY_TYPE_RIGHT_DIRECTION = 4;


    public static long STICK_DURATION = 2000;

    public static final int SCROLLER_CONST = 1000;
}
