package com.fenvedex.gestion;

/**
 * Constantes de compilación generadas por el plugin de Android.
 *
 * Este archivo se crea SOLO; no hay que escribirlo.
 */
public final class BuildConfig {
    public static final boolean DEBUG        = Boolean.parseBoolean("false");
    public static final String  APPLICATION_ID = "com.fenvedex.gestion";
    public static final String  BUILD_TYPE   = "release";
    public static final int     VERSION_CODE = 9;
    public static final String  VERSION_NAME = "1.5.3";
}
