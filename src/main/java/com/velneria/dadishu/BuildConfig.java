package com.velneria.dadishu;

/**
 * Automatic build config
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.velneria.dadishu";
    public static final String BUILD_TYPE = "debug";
    public static final String VERSION_NAME = "1.0";
    public static final long VERSION_CODE = Integer.parseInt("1");
}
