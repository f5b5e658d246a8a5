package com.sp.shake.free;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
