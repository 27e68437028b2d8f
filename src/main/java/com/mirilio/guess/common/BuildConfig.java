package com.mirilio.guess.common;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
