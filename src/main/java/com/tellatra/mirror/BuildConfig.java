package com.tellatra.mirror;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
