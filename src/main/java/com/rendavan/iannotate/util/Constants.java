/*
 * Static app-wide values: a twelve-colour palette and nine three-colour presets in "#rrggbb" form,
 * server endpoint URLs, a scope list, image file extensions, the length of a day in milliseconds
 * and the import source type.
 */
package com.rendavan.iannotate.util;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class Constants {
    /**
     * Every preset below uses only colours from this palette.
     */
    private static final String[] colorPalette = new String[] { "#ed1c24",
            "#ff5a00", "#fff000", "#14b14b", "#28aae1", "#8f288c", "#ff78ff",
            "#00ff00", "#00ffff", "#000000",
            "#b2b2b2", "#ffffff" };
	
    private static final String[] redBlackBlueColors = new String[]{"#ed1c24", "#000000", "#28aae1"};
    private static final String[] blackBlueGreyColors = new String[] { "#000000", "#28aae1", "#b2b2b2"};
    private static final String[] yellowPinkGreenColors = new String[] { "#fff000", "#ff78ff", "#00ff00"};
    private static final String[] redBlackGreyColors = new String[] { "#ed1c24", "#000000", "#b2b2b2" };
    private static final String[] blackRedBlueColors = new String[] { "#000000", "#ed1c24", "#28aae1" };
    private static final String[] redGreenBlueColors = new String[]{ "#ed1c24", "#14b14b", "#28aae1" };
    private static final String[] blueVioletOrangeColors = new String[]{"#28aae1", "#8f288c", "#ff5a00"};
    private static final String[] pinkGreenCyanColors = new String[]{ "#ff78ff", "#00ff00", "#00ffff" };
    private static final String[] orangeRedYellowColors = new String[]{ "#ff5a00", "#ed1c24", "#fff000" };

    /**
     * These are evaluated once, when the class loads, so each URL keeps the server URL returned at
     * that moment.
     */
    public static final String usersUrl = IAnnotateUtils.getServerUrl() + "api/v1/users";
    public static final String loginUrl = IAnnotateUtils.getServerUrl() + "api/v1/user/login";
    public static final String passwordResetUrl = IAnnotateUtils.getServerUrl() + "api/v1/user/password_reset";
    public static final String remotesUrl = IAnnotateUtils.getServerUrl() + "api/v1/remotes";
    /**
     * Fill the %s with String.format before use.
     */
    public static final String remoteUrlFormat = IAnnotateUtils.getServerUrl() + "api/v1/remotes/%s";
    public static final String identityUrl = IAnnotateUtils.getServerUrl() + "/api/v1/user/identity";
    public static final String paymentsUrl = IAnnotateUtils.getServerUrl() + "/api/v1/payments.json";
	public static final String paymentVerifyUrl = IAnnotateUtils.getServerUrl() + "/api/v1/payments/verify.json";

	/**
	 * Arrays.asList gives a fixed-size list, so scopes cannot be added or removed at run time.
	 */
	public static final Iterable<String> liveScopes =
			Arrays.asList("wl.signin", "wl.emails", "wl.basic", "wl.skydrive", "wl.offline_access", "wl.skydrive_update");

	/**
	 * Entries are upper-case and include the leading dot.
	 */
	private static final String[] imageExtensions = new String[] { ".JPG", ".JPEG", ".JPE", ".JFIF", ".PNG", ".TIF", ".TIFF", ".GIF", ".BMP", ".DIB"};
    /**
     * 1 day is 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    public static final long oneDayMillis = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

    /**
     * The getters return the shared arrays, not copies, so writing into a returned array changes
     * it for every later caller.
     */
    public static String[] getColorPalette() {
        return colorPalette;
    }

    public static String[] getRedBlackBlueColors() {
        return redBlackBlueColors;
    }

    public static String[] getBlackBlueGreyColors() {
        return blackBlueGreyColors;
    }

    public static String[] getYellowPinkGreenColors() {
        return yellowPinkGreenColors;
    }

    public static String[] getRedBlackGreyColors() {
        return redBlackGreyColors;
    }

    public static String[] getBlackRedBlueColors() {
        return blackRedBlueColors;
    }

    public static String[] getRedGreenBlueColors() {
        return redGreenBlueColors;
    }

    public static String[] getBlueVioletOrangeColors() {
        return blueVioletOrangeColors;
    }

    public static String[] getPinkGreenCyanColors() {
        return pinkGreenCyanColors;
    }

    public static String[] getOrangeRedYellowColors() {
        return orangeRedYellowColors;
    }

    public enum ImportType {
        CLOUD,
        LOCAL;
    }
}
