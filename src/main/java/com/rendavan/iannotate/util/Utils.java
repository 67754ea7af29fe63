/*
 * Gathers static helpers, most of which forward to an inherited IAnnotateUtils method under
 * another name and add nothing. A few have their own logic: a long toast with a position, lookup
 * of a remote id by name, a dimmed file icon, image-type checks, human-readable file sizes, a
 * thread-safe set of paths being converted, and downsampled image decoding. The conversion set is
 * the only state, and it is shared by the add, remove and check calls.
 */
package com.rendavan.iannotate.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import com.rendavan.iannotate.model.IAMenuItem;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The older name of IAnnotateUtils: its callers reach the same helpers, some under their older
 * names (declared here).
 */
public class Utils extends IAnnotateUtils {

    /** Paths of the device files being converted to PDF. */
    private static final Set<String> conversionProgressFiles =
            Collections.synchronizedSet(new HashSet<String>());

    public static int convertDpToPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static boolean isTabletDevice(Context context) {
        return isTablet(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static Object retrieveObject(Context context, String key) {
        return loadObject(context, key);
    }

    public static boolean deleteObject(Context context, String key) {
        return deleteAppFile(context, key);
    }

    public static User getUser(Context context) {
        return getCurrentUser(context);
    }

    public static String getAppId() {
        return getPlatformName();
    }

    public static void hideSoftKeyboard(Context context, IBinder token) {
        hideKeyboard(context, token);
    }

    public static void showSoftKeyboard(Context context, IBinder token) {
        // The token is not passed on; showKeyboard receives only the context.
        showKeyboard(context);
    }

    public static void displayShortToast(String message, Context context) {
        showShortToast(message, context);
    }

    public static void displayShortToast(int resourceId, Context context) {
        showShortToastResource(resourceId, context);
    }

    public static void displayLongToast(String message, Context context) {
        showToast(message, context);
    }

    public static void displayLongToast(int resourceId, Context context) {
        showToastResource(resourceId, context);
    }

    /**
     * Unlike the other overloads, this builds its own long toast so that the gravity and pixel
     * offsets can be set before it is shown.
     */
    public static void displayLongToast(String message, Context context, int gravity, int x, int y) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(gravity, x, y);
        toast.show();
    }

    public static void displayUnsupportedFeatureToast(Context context, String feature) {
        showUnsupportedFeatureToast(context, feature);
    }

    public static boolean isNull(String string) {
        return isBlankOrNull(string);
    }

    public static String[] joinArrays(String[] first, String[] second) {
        return concatArrays(first, second);
    }

    public static int getSelectedColor(Context context, int type) {
        return getColorForType(context, type);
    }

    public static int getSelectedColor(Context context, IAMenuItem item) {
        // A null item gives colour 0 rather than a lookup.
        return item != null ? getColorForType(context, item.getID()) : 0;
    }

    public static void saveColorPropsGlobally(Context context, int itemId, int index) {
        saveToolSettings(context, itemId, index);
    }

    /** A PDF that cannot be opened or has no pages counts as corrupted. */
    public static boolean isCurrupted(Context context, String pdfFilePath) {
        return isPdfEmpty(pdfFilePath);
    }

    public static String getRemoteName(Context context, String remoteId) {
        return getRemoteNameById(context, remoteId);
    }

    /** Returns "" when no stored remote has this name. */
    public static String getRemoteId(Context context, String remoteName) {
        // The list is read from the stored object under "remote_connections". When nothing is
        // stored, the result is "". Remotes with a null name are skipped, and if two remotes share
        // a name the first one in the list wins.
        ArrayList<Remote> remotes = (ArrayList<Remote>) loadObject(context, "remote_connections");
        if (remotes != null) {
            for (Remote remote : remotes) {
                if (remote.getName() != null && remote.getName().equals(remoteName)) {
                    return remote.getRemoteId();
                }
            }
        }
        return "";
    }

    public static String removeExtention(String fileName) {
        return stripDocumentExtension(fileName);
    }

    public static int getFileIcon(String type) {
        return getFileIconResource(type);
    }

    /** The icon, dimmed while its file is downloading (state 2). */
    public static Drawable getFileIcon(int resourceId, int downloadState, Context context) {
        // mutate() gives this drawable its own state, so setAlpha does not also dim other
        // drawables loaded from the same resource.
        Drawable icon = context.getResources().getDrawable(resourceId).mutate();
        icon.setAlpha(downloadState == 2 ? 128 : 255);
        return icon;
    }

    public static boolean isImageFile(String fileType) {
        if (fileType == null) return false;
        // Upper-casing makes the match case-insensitive, so "png" counts. A null type returns
        // false.
        String type = fileType.toUpperCase();
        return type.equals("JPG") || type.equals("JPEG") || type.equals("PNG") || type.equals("BMP")
                || type.equals("GIF") || type.equals("TIFF") || type.equals("IMG");
    }

    /** For example 1536 gives "1.5 KB". */
    public static String getFileSize(Long size) {
        // Null counts as 0 bytes. The value is divided by 1024 until it drops below 1024 or
        // reaches GB. Bytes print as a whole number ("3 B") and larger units with one decimal, for
        // example 5 GB gives "5.0 GB". The decimal mark follows the default locale.
        double value = size != null ? size : 0;
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? ((long) value) + " " + units[0] : String.format("%.1f %s", value, units[unit]);
    }

    public static String getPageCountAsString(Context context, IAnnotateFile file) {
        return String.valueOf(file.getPageCount());
    }

    public static void addConversionProgressFile(String path) {
        // The set is wrapped by Collections.synchronizedSet, so add, remove and contains calls
        // from different threads do not corrupt it.
        conversionProgressFiles.add(path);
    }

    public static void removeConversionProgressFile(String path) {
        conversionProgressFiles.remove(path);
    }

    public static boolean isInFileConversionProgress(String path) {
        return conversionProgressFiles.contains(path);
    }

    /** Decodes the image, scaled down by a power of two to fit the screen width. */
    public static Bitmap resizeImage(Activity activity, Uri uri, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the image bounds into outWidth without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int maxWidth = getScreenWidth(activity);
        int sample = 1;
        while (maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static String getActionBarTitle(Activity activity, String title) {
        return applyActionBarTitleFont(activity, title);
    }

    public static byte[] readByteFromFile(String path) {
        return readFileBytes(path);
    }

    public static boolean writeByteToFile(byte[] bytes, String path) {
        return writeBytesToFile(bytes, path);
    }

}
