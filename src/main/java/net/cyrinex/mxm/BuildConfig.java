package net.cyrinex.mxm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.example.gplay.demonhunter";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "sampleOffical";
    public final static String FLAVOR_operators = "sample";
    public final static String FLAVOR_version = "offical";
    public final static int VERSION_CODE = 574;
    public final static String VERSION_NAME = "";
}
