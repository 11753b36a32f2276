package com.pelviza.stickmansurvival;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
