/*
 * Holds integer constants from 0 to 16, one per reset reason. They cover setting changes such as
 * mode, strength or sensitivity, and events such as focus, cursor grab and release, menu, world,
 * fullscreen, hitch and VR.
 */
package de.ixvenia.glidemouse.common;

public final class ResetReason {
    public static final int START = 0;
    public static final int MODE = 1;
    public static final int STRENGTH = 2;
    public static final int REACTION = 3;
    public static final int SLOW_LIMIT = 4;
    public static final int AXES = 5;
    public static final int SENSITIVITY = 6;
    public static final int RAW_INPUT_SETTING = 7;
    public static final int FOCUS = 8;
    public static final int CURSOR_RELEASE = 9;
    public static final int CURSOR_GRAB = 10;
    public static final int MENU = 11;
    public static final int WORLD = 12;
    public static final int FULLSCREEN = 13;
    public static final int HITCH = 14;
    public static final int VR = 15;
    public static final int EXTERNAL = 16;

    /**
     * The private constructor prevents instantiation, since the class only holds constants.
     */
    private ResetReason() {}
}
