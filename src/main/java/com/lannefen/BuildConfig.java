package com.lannefen;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
