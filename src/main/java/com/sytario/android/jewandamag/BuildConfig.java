package com.sytario.android.jewandamag;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
