package com.pridanor.mirrorselfecamera;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
