package com.belrora.app.shared;

/** Values the screens hand to each other. */
public class BitmapLoader {
    /** The camera file's path, kept for when the camera result comes back without it. */
    public static String cameraPath = "";
    /** The colour picked in LetsChooseColor, for the work screen's background. */
    public static int backgroundColor;
    /** The sticker server; on this machine the one in stubs/server (see the README). */
    public static String siteUrl = "http://localhost:8080";
}
