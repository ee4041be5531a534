package com.telvavan.dnc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
