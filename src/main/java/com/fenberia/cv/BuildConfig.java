package com.fenberia.cv;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
