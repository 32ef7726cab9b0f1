package com.dralemex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
