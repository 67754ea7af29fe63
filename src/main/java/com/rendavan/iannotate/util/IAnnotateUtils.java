/*
 * Collects the app's static helpers for document and file naming, tool color and thickness
 * preferences, screen and toast helpers, navigation between screens, account and payment requests,
 * and session teardown. Most shared state lives outside the class. Some of it is objects that
 * storeObject serializes into private app files and loadObject reads back under keys such as
 * "user", "remote_connections" and "document_meta"; the rest is AppPreferences values. Network
 * calls build their headers and an HTTPTransport, then hand both to the calling activity's
 * taskFragment together with a parser. clearUserSession deletes most of these files and keys
 * again, so a new persisted key needs a matching removal there to be gone after logout.
 */
package com.rendavan.iannotate.util;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotate.AnnotationManager;
import com.rendavan.annotation.AppData;
import com.rendavan.annotation.Document;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.annotation.Entity;
import com.rendavan.annotation.SharePermissions;
import com.rendavan.iannotate.ActivityContextHost;
import com.rendavan.iannotate.AppUpgradeActivity;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.DocumentBrowserActivity;
import com.rendavan.iannotate.ExportActivity;
import com.rendavan.iannotate.GDAuthenticationActivity;
import com.rendavan.iannotate.IAnnotateApp;
import com.rendavan.iannotate.InfoActivity;
import com.rendavan.iannotate.LoginActivity;
import com.rendavan.iannotate.MyAccountActivity;
import com.rendavan.iannotate.MyAccountTabActivity;
import com.rendavan.iannotate.MyPlanActivity;
import com.rendavan.iannotate.OpenInActivity;
import com.rendavan.iannotate.PdfActivityV2;
import com.rendavan.iannotate.SessionShareActivity;
import com.rendavan.iannotate.cloud.CloudManager;
import com.rendavan.iannotate.cloud.DriveClient;
import com.rendavan.iannotate.cloud.DropboxManager;
import com.rendavan.iannotate.cloud.OneDriveClient;
import com.rendavan.iannotate.dto.PaymentResponse;
import com.rendavan.iannotate.dto.PaymentVerificationRequest;
import com.rendavan.iannotate.dto.IannHttpPropertiesProvider;
import com.rendavan.iannotate.dto.SignUpRequest;
import com.rendavan.iannotate.dto.SuccessStatusValidator;
import com.rendavan.iannotate.dto.UserInfoRequest;
import com.rendavan.iannotate.dto.UserResponse;
import com.rendavan.iannotate.eventbus.NoteChangeEvent;
import com.rendavan.iannotate.fragment.AlertDialogFragment;
import com.rendavan.iannotate.inapp.InAppBillingHelper;
import com.rendavan.iannotate.inapp.Purchase;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.DocumentMeta;
import com.rendavan.iannotate.model.FileItem;
import com.rendavan.iannotate.model.FileRecord;
import com.rendavan.iannotate.model.IADoc;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.MenuItem2;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.model.UserAccess;
import com.rendavan.iannotate.mupdf.MuPDFCore;
import com.rendavan.iannotate.mupdf.MuPDFView.Mode;
import com.rendavan.iannotate.parser.TokenInfoHandler;
import com.rendavan.iannotate.parser.UserPaymentParser;
import com.rendavan.iannotate.parser.UserRegisterHandler;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.HTTPTransport;
import com.dorvidex.android.library.whistle.transport.HTTPTransport.HttpMethod;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds only static members. The same int tool types (103–112 and 1000) select keys in
 * getColorPrefKey, getColorForType, getThicknessPrefKey, getAlphaPrefKey and getExtensionsForType,
 * so a new type must be added to each switch it should appear in.
 */
public class IAnnotateUtils {
  static final String TAG = IAnnotateUtils.class.getSimpleName();
  
  private static final Object tabletMarker = "tablet";
  /**
   * Resolved once, when the class loads, from the external storage root; startCameraCapture builds
   * its Images folder under it.
   */
  private static final String appDirectory = Environment.getExternalStorageDirectory().getPath() +
      "/iAnnotate";
  private static final String cameraImagePath = appDirectory + "/image_camera.jpg";
  /**
   * Serializes callers of getLocalizedString, which builds a second Resources object over the same
   * AssetManager.
   */
  static Object resourcesLock = new Object();

  /**
   * Values below min give min and values above max give max: clamp(1.5f, 0f, 1f) returns 1.
   */
  public static float clamp(float v, float min, float max) {
    if (v < min) return min;
    if (v > max) return max;
    return v;
  }

  /**
   * The lower bound is fixed at 0: clampInt(-3, 10) gives 0 and clampInt(12, 10) gives 10.
   */
  public static int clampInt(int x, int max) {
    if (x < 0) return 0;
    if (x > max) return max;
    return x;
  }

  /**
   * Rounds to the nearest pixel by adding 0.5 before the cast truncates. At density 1.5, 15 dp
   * gives 22.5 + 0.5 = 23 px; at density 2.0, 16 dp gives 32.5, truncated to 32.
   */
  public static int dpToPx(Context context, int input) {
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    float px = input * (metrics.density);
    return (int) (px + 0.5f);
  }

  /**
   * Reads the tool type stored under MenuItem2.KEY_ID and resolves it through getColorForType. A
   * null item gives 0, which as a color int is fully transparent black.
   */
  public static int getColorForItem(Context context, MenuItem2 item) {
    if (item != null) {
      int type = item.getInt(MenuItem2.KEY_ID);
      return IAnnotateUtils.getColorForType(context, type);
    }
    return 0;
  }

  /**
   * The user can cancel it, unlike createLoadingDialog, and the listener runs on that cancel. The
   * dialog is not shown until the caller calls show().
   */
  public static final ProgressDialog createProgressDialog(
      Context context,
      DialogInterface.OnCancelListener listener,
      String message) {
    ProgressDialog dialog = new ProgressDialog(context);
    dialog.setMessage(message);
    dialog.setCancelable(true);
    dialog.setOnCancelListener(listener);
    return dialog;
  }

  /**
   * Copies the content behind the intent's data URI into "Attachment" under the app's external
   * files directory. Returns a file URI for the copy, or null when no display name can be found,
   * the name resolves outside that folder or the copy fails.
   */
  public static Uri importIntentFile(Context context, Intent intent) {
    // The display name is tried three ways in order: the first row's DISPLAY_NAME from a
    // full-projection query, then queryColumnValue with the same column, then the media store
    // images DISPLAY_NAME column. queryColumnValue returns "" on failure, so the isEmpty checks
    // cover every kind of miss.
    String title = null;
    if (intent != null && intent.getData() != null) {
      Cursor cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
      if (cursor != null) {
        // When moveToFirst returns false on an empty cursor, nameIndex stays -1 and the fallback
        // queries run.
        int nameIndex = cursor.moveToFirst() ? cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) : -1;
        if (nameIndex >= 0) title = cursor.getString(nameIndex);
        cursor.close();
      }
      if (TextUtils.isEmpty(title))
        title = queryColumnValue(context, intent.getData(), OpenableColumns.DISPLAY_NAME);
      if (TextUtils.isEmpty(title))
        title = queryColumnValue(context, intent.getData(), MediaStore.Images.Media.DISPLAY_NAME);
    }

    String filePath = null;
    // A null intent or null data leaves title null, so control falls through to the final return
    // null.
    if (!TextUtils.isEmpty(title)) {
      final Uri uri = intent.getData();
      InputStream input = null;
      try {
        input = context.getContentResolver().openInputStream(uri);
        String path = context.getExternalFilesDir(null).getPath();
        String imports = path + "/Attachment";
        File considered = new File(imports);
        if (!considered.exists()) considered.mkdir();

        // getName drops any directory parts of the provider's display name. getUniqueFilePath then
        // picks a name that does not exist yet, e.g. "scan.pdf" becomes "scan 1.pdf" when
        // "scan.pdf" is already there.
        filePath = getUniqueFilePath(imports, new File(title).getName());
        // The canonical-path check keeps the copy inside Attachment even when the name is ".." or
        // resolves through a link. Returning here leaves closing the input stream to the finally
        // block.
        if (!isInsideDirectory(considered, new File(filePath))) return null;
        OutputStream output = null;
        try {
          output = new FileOutputStream(filePath);
          copyStreamBuffered(input, output);
          input.close();
          output.flush();
          output.close();
        } catch (Exception e) {
          DebugLog.warning();
          closeQuietly(output);
          new File(filePath).delete();
          return null;
        }
        return Uri.fromFile(new File(filePath));
      } catch (Exception e) {
        DebugLog.warning();
      } finally {
        closeQuietly(input);
      }
    }
    return null;
  }

  public static PopupWindow showInAppNotification(
      Context context,
      String message,
      View parent,
      long duration,
      boolean isInfo) {
    // The check is needed because new Handler() binds to the calling thread's looper; on the main
    // thread the delayed dismiss also runs there.
    if (Looper.myLooper() != Looper.getMainLooper())
      throw new IllegalStateException("Utils.showInAppNotifcation() should be invoked on UI thread");
    if (parent == null) throw new IllegalArgumentException("parent is null");
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated without a parent because the PopupWindow supplies the window. The layout must
    // contain a TextView with id message_text.
    View layout = inflater.inflate(R.layout.text_popup, null);
    int resId = isInfo ? R.color.text_popup : R.color.red;
    int color = context.getResources().getColor(resId);
    layout.setBackgroundColor(color);
    TextView textView = (TextView) layout.findViewById(R.id.message_text);
    textView.setText(message);
    // The popup is full width with wrapped height and appears at the bottom of the window that
    // parent belongs to.
    final PopupWindow popup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    popup.setAnimationStyle(R.style.PopupFadeInOutAnimation);
    popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    Handler handler = new Handler();
    // DismissPopupRunnable receives the popup and is posted to run after duration milliseconds.
    // The caller can still dismiss the returned popup earlier.
    handler.postDelayed(new DismissPopupRunnable(popup), duration);
    return popup;
  }

  public static PopupWindow showShareNotification(BaseActivity activity, View parent, DocumentAnnotations
      sharedDocument) {
    // The format string takes the owner first and then the document name. The popup uses the red,
    // non-info background for 5000 ms.
    String message = String.format(activity.getString(R.string.new_share_in_app_notification),
        sharedDocument.getOwner(), sharedDocument.getName());
    return IAnnotateUtils.showInAppNotification(activity, message, parent, 5000, false);
  }

  public static PopupWindow showNotificationForEvent(BaseActivity activity, View parent, NoteChangeEvent
      event) {
    // A popup appears only for an event with index 1, a non-null value and a resumed activity.
    // Every other case returns null, so callers must null-check the result.
    if (event.index == 1 && event.value != null && activity.resumed)
      return IAnnotateUtils.showImportSuccessNotification(activity, parent, event.note.getName());
    return null;
  }

  public static PopupWindow showImportSuccessNotification(
      BaseActivity activity,
      View parent,
      String filename) {
    // The file name fills the single format argument; the popup uses the info background for 5000
    // ms.
    String message = String.format(activity.getString(R.string.toast_import_success), filename);
    return IAnnotateUtils.showInAppNotification(activity, message, parent, 5000, true);
  }

  /**
   * Synchronized on the class object. The document carries only the session's name and the local
   * id of its document: no path, MIME type or source.
   */
  public static final synchronized IADoc createDocumentFromSession(DocumentAnnotations annotations) {
    IADoc doc = new IADoc();
    doc.setName(annotations.getName());
    doc.setSessionId(annotations.document.localId);
    return doc;
  }

  public static final IADoc createDocumentFromCloudFile(CloudFile file) {
    IADoc doc = new IADoc();
    DebugLog.debug();
    doc.setIdentifier(file.getName());
    doc.setPath(file.getLocalPath());
    doc.setMimeType(file.getMimeType());
    // The source id joins a fixed prefix and the remote id with a hyphen, so remote id "r42" gives
    // "DynamicFileSystem-r42".
    doc.setSourceIdentifier("DynamicFileSystem" + '-' + file.getRemoteId());
    doc.setSourceType("cloud");
    String name = doc.identifier();
    DebugLog.debug();
    // Only the last extension is removed: "Q3.report.pdf" becomes "Q3.report", and a name without
    // a dot is kept whole.
    if (name.contains(".")) {
      int index = name.toLowerCase().lastIndexOf(".");
      name = name.substring(0, index);
      DebugLog.debug();
    }
    doc.setName(name);
    doc.setRelativePath(file.getRelativePath());
    return doc;
  }

  /**
   * file must be a FileItem because its path is read through a cast; any other IAnnotateFile
   * throws ClassCastException. The local path also serves as the relative path, and the source
   * type is "openIn".
   */
  public static final IADoc createDocumentFromFile(IAnnotateFile file) {
    IADoc doc = new IADoc();
    String localPath = ((FileItem) file).getPath();
    doc.setPath(localPath);
    String originalIdentifier = file.getName();
    doc.setIdentifier(file.getName());
    String identifier = doc.identifier();
    String name = identifier;
    // The cut is made at the last dot, so "notes.v2.pdf" gives the name "notes.v2".
    if (identifier.contains(".")) {
      int index = originalIdentifier.lastIndexOf('.');
      name = originalIdentifier.substring(0, index);
    }
    doc.setName(name);
    doc.setMimeType(file.getMimeType());
    doc.setRelativePath(((FileItem) file).getPath());
    doc.setSourceType("openIn");
    return doc;
  }

  public static final String getServerUrl() {
    // A JVM system property named iannotate.server.url overrides the built-in base URL.
    return System.getProperty("iannotate.server.url", "https://a.x.example/");
  }

  /**
   * Maps a tool type to the preference key that holds its color; 103 and 1000 share "ink color".
   * Types outside 103–112 and 1000 give null, so callers must check before writing.
   * getColorForType reads the same keys, except for type 1000.
   */
  public static String getColorPrefKey(int type) {
    String prefKey = null;
    switch (type) {
      case 103:
      case 1000:
        prefKey = "ink color";
        break;
      case 104:
        prefKey = "zoom ink color";
        break;
      case 105:
        prefKey = "highlight color";
        break;
      case 106:
        prefKey = "strikeout color";
        break;
      case 107:
        prefKey = "underline color";
        break;
      case 108:
        prefKey = "TypeWriter_Color";
        break;
      case 109:
        prefKey = "Notes_Icon_Color";
        break;
      case 110:
        prefKey = "shape_arrow_color";
        break;
      case 111:
        prefKey = "shape_square_color";
        break;
      case 112:
        prefKey = "shape_circle_color";
        break;
    }
    return prefKey;
  }

  /**
   * The second argument is the SimpleDateFormat pattern and timestamp is milliseconds since the
   * epoch. Formatting uses the device's default time zone and locale.
   */
  public static final String formatTimestamp(long timestamp, String ISO8601) {
    DateFormat dateFormatter = new SimpleDateFormat(ISO8601);
    Date timestampInSeconds = new Date(timestamp);
    return dateFormatter.format(timestampInSeconds);
  }

  /**
   * Creates an empty JPEG file named IMG_ plus the current milliseconds in the Images folder, then
   * asks the camera to write into it through EXTRA_OUTPUT. Returns null if the folder cannot be
   * created and "" if the file cannot be created. Otherwise it returns the absolute path, which
   * the caller needs to find the photo when the result arrives.
   */
  public static String startCameraCapture(Activity activity, int requestCode) {
    String path = "";
    File directory = new File(cameraImagePath);
    String folderPath = appDirectory + "/Images";
    File folder = new File(folderPath);
    if (!folder.exists() && !folder.mkdirs()) {
      DebugLog.error();
      return null;
    }
    DebugLog.info();

    String name = "IMG_" + System.currentTimeMillis() + ".jpg";
    File image = new File(folder, name);
    try {
      image.createNewFile();
      path = image.getAbsolutePath();
    } catch (IOException e) {
      DebugLog.error();
    }

    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    Uri contentUri = Uri.fromFile(image);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
    // With a null activity the file is still created, but no camera is launched.
    if (activity != null) activity.startActivityForResult(intent, requestCode);
    return path;
  }

  /**
   * Looks up the platform's own action bar title view by its system resource name; when no such
   * view is found nothing changes. The title is returned unchanged so the call can be used inline.
   */
  public static String applyActionBarTitleFont(Activity activity, String title) {
    final int actionBarTitle = Resources.getSystem().getIdentifier(
        "action_bar_title",
        "id",
        "android");
    TextView textView = (TextView) activity.getWindow().findViewById(actionBarTitle);
    if (textView != null) {
      final Typeface typeFace = getAppTypeface(activity);
      textView.setTypeface(typeFace);
    }
    return title;
  }

  /**
   * Same lookup as applyActionBarTitleFont, and it also applies mTitleColor to the text.
   */
  public static String applyActionBarTitleStyle(Activity activity, String title, int mTitleColor) {
    final int actionBarTitle = Resources.getSystem().getIdentifier(
        "action_bar_title",
        "id",
        "android");
    TextView textView = (TextView) activity.getWindow().findViewById(actionBarTitle);
    if (textView != null) {
      final Typeface typeFace = getAppTypeface(activity);
      textView.setTypeface(typeFace);
      textView.setTextColor(mTitleColor);
    }
    return title;
  }

  /**
   * Returns the first row's value for one column. It returns "" when the cursor is null, empty or
   * lacks the column, because getColumnIndexOrThrow and getString failures are caught.
   */
  private static String queryColumnValue(Context context, Uri uri, String column) {
    String size = "";
    Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
    try {
      if (cursor != null) {
        cursor.moveToFirst();
        int index = cursor.getColumnIndexOrThrow(column);
        size = cursor.getString(index);
      }
    } catch (Exception e) {
      DebugLog.warning();
      size = "";
    } finally {
      if (cursor != null) cursor.close();
    }
    return size;
  }

  /**
   * Keeps the part after the last '/' and removes a trailing ".pdf" in any case:
   * "/docs/Report.PDF" gives "Report", while "/docs/a.txt" gives "a.txt".
   */
  public static String stripPdfExtension(String path) {
    if (path == null) return null;

    int index = path.lastIndexOf('/');
    String originalIdentifier = path.substring(index + 1);
    String identifier = originalIdentifier;
    if (originalIdentifier.toLowerCase().endsWith(".pdf")) {
      index = originalIdentifier.toLowerCase().lastIndexOf(".pdf");
      identifier = originalIdentifier.substring(0, index);
    }
    return identifier;
  }

  /**
   * Reads the map saved under "cloud_folder_structure" and walks the folder chain recorded for
   * remoteId, skipping its first two entries. With path "Cloud" and entries [p, q, r, s] the
   * result is "Cloud/r/s/"; with two or fewer entries it is "Cloud/". The stored map must contain
   * remoteId, since neither lookup is null-checked.
   */
  public static final String buildCloudFolderPath(
      final String path,
      final String remoteId,
      Activity activity) {
    new ArrayList<CloudFile>();
    HashMap<String, ArrayList<CloudFile>> map = (HashMap<String, ArrayList<CloudFile>>)
        IAnnotateUtils.loadObject(activity, "cloud_folder_structure");
    ArrayList<CloudFile> list = map.get(remoteId);
    String relativePath = path + "/";
    for (int i = 0; i < list.size(); i++) {
      if (i == 0 || i == 1) continue;
      CloudFile file = list.get(i);
      relativePath = relativePath + file.getName() + "/";
    }
    return relativePath;
  }

  /**
   * Formats in the default time zone and locale.
   */
  public static String formatDate(String format, Date date) {
    DateFormat dateFormatter = new SimpleDateFormat(format);
    return dateFormatter.format(date);
  }

  /**
   * Compares era, year and day of year with now and with one day back, so the label changes at
   * local midnight rather than after 24 hours. Older dates are formatted with the "MMM dd, yyyy"
   * pattern.
   */
  public static String relativeDateLabel(Date when, Context context) {
    if (when == null) throw new IllegalArgumentException("The date must not be null");

    Calendar fileDate = Calendar.getInstance();
    fileDate.setTime(when);
    Calendar today = Calendar.getInstance();
    String format = "MMM dd, yyyy";
    String relativeLabel = new SimpleDateFormat(format).format(when);
    Calendar yesterday = Calendar.getInstance();
    yesterday.add(Calendar.DATE, -1);
    if (fileDate.get(Calendar.ERA) == today.get(Calendar.ERA) &&
        fileDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
        fileDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR))
      relativeLabel = context.getResources().getString(R.string.today);
    else if (fileDate.get(Calendar.ERA) == yesterday.get(Calendar.ERA) &&
        fileDate.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
        fileDate.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR))
      relativeLabel = context.getResources().getString(R.string.yesterday);
    return relativeLabel;
  }

  /**
   * Returns "photo" when that name is free; otherwise it counts up from 1 to the first free
   * suffix, so with "photo" and "photo_1" taken it returns "photo_2". The search starts only when
   * "photo" itself is taken, so an existing "photo_1" alone does not change the result.
   */
  public static String nextPhotoName(List<Document> docs) {
    List<String> names = new ArrayList<String>();
    for (Document doc : docs)
      names.add(doc.getName());

    String name = "photo";
    if (names.contains(name)) {
      int i = 1;
      while (names.contains(name + "_" + i)) {
        i++;
      }
      name = name + "_" + i;
    }

    return name;
  }

  /**
   * Makes the stored "remote_connections" list match the update by remote id while keeping the
   * stored objects and their order. Pass one copies access token and name onto matching entries
   * and appends unmatched updates. Pass two collects ids absent from the update, and pass three
   * removes them. Example: stored [A, B] with update [B', C] gives [B holding B's token and name,
   * C]. The result is stored back and returned; when nothing was stored, the update list is stored
   * as it is.
   */
  public static ArrayList mergeRemoteConnections(
      Context context,
      ArrayList<Remote> updatedRemoteConnections) {
    ArrayList<Remote> existingRemoteConnections =
        (ArrayList<Remote>) IAnnotateUtils.loadObject(context, "remote_connections");
    if (existingRemoteConnections != null) {
      for (Remote updateRemote : updatedRemoteConnections) {
        DebugLog.debug();
        boolean match = false;
        for (Remote remote : existingRemoteConnections) {
          DebugLog.debug();
          if (remote.getRemoteId().equals(updateRemote.getRemoteId())) {
            remote.setAccessToken(updateRemote.getAccessToken());
            remote.setName(updateRemote.getName());
            match = true;
            break;
          }
        }
        if (!match) existingRemoteConnections.add(updateRemote);
      }

      ArrayList mismatchedList = new ArrayList<String>();
      for (int i = 0; i < existingRemoteConnections.size(); i++) {
        boolean match = false;
        Remote exists = existingRemoteConnections.get(i);
        DebugLog.debug();
        for (Remote updated : updatedRemoteConnections) {
          DebugLog.debug();
          if (exists.getRemoteId().equals(updated.getRemoteId())) {
            match = true;
            break;
          }
        }
        if (!match) mismatchedList.add(exists.getRemoteId());
      }

      // Every id in mismatchedList was taken from the list being searched, so each round finds and
      // removes one entry. The loop ends after one round per stale id.
      while (!mismatchedList.isEmpty()) {
        String id = (String) mismatchedList.get(0);
        for (int j = 0; j < existingRemoteConnections.size(); j++) {
          Remote remote = existingRemoteConnections.get(j);
          if (remote.getRemoteId().equals(id)) {
            existingRemoteConnections.remove(j);
            mismatchedList.remove(0);
            break;
          }
        }
      }
    } else {
      existingRemoteConnections = updatedRemoteConnections;
    }

    DebugLog.debug();
    IAnnotateUtils.storeObject(context, "remote_connections", existingRemoteConnections);
    return existingRemoteConnections;
  }

  /**
   * Returns null when the text does not match the pattern; the failure is only logged.
   */
  public static Date parseDate(String date, String format) {
    SimpleDateFormat dfServer = new SimpleDateFormat(format);
    Date displayDate = null;
    try {
      displayDate = dfServer.parse(date);
    } catch (ParseException e) {
      DebugLog.warning();
    }
    return displayDate;
  }

  /**
   * Shifts the instant by the offset between inTimeZone and the default zone, because the
   * wall-clock text shown in inTimeZone is parsed back as local time. With a UTC+2 default and UTC
   * input, 12:00 UTC formats as 12:00 and reads back as 12:00 local, which is 10:00 UTC. The
   * default constructor's short pattern decides which fields survive the round trip. Returns null
   * if parsing fails.
   */
  public static Date convertTimeZone(Date inDate, TimeZone inTimeZone) {
    Date outDate = null;
    SimpleDateFormat sdf = new SimpleDateFormat();
    sdf.setTimeZone(inTimeZone);
    String tempDateString = sdf.format(inDate);
    sdf.setTimeZone(TimeZone.getDefault());
    try {
      outDate = sdf.parse(tempDateString);
    } catch (ParseException e) {
      DebugLog.warning();
    }
    return outDate;
  }


  public static final void showToastResource(int resourceId, Context context) {
    IAnnotateUtils.showToast(context.getString(resourceId), context);
  }

  /**
   * Only phones are changed: the view's layout width becomes the full display width in pixels.
   * Tablets keep their layout.
   */
  public static void fitViewToScreenWidth(Activity activity, View view) {
    if (!isTablet(activity)) {
      Point size = new Point();
      ((Activity) activity).getWindowManager()
          .getDefaultDisplay().getSize(size);
      view.getLayoutParams().width = size.x;
    }
  }

  /**
   * toggleSoftInput flips the current state, so a call while the keyboard is showing may hide it.
   * A null context does nothing.
   */
  public static void showKeyboard(Context context) {
    if (context != null)
      ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
          .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
  }

  /**
   * Copies one saved preset slot into the active settings for a tool; a slot key is the per-shape
   * key followed by the index. For type 110 and index 2 it reads "arrow thickness2" (default 6)
   * and "arrow alpha2" (default 255). It writes them to the shared "shape thickness" and
   * "shape_color_alpha" keys. Type 103 defaults to thickness 12, and types without keys, such as
   * 105, leave both values untouched.
   */
  public static void saveToolSettings(Context context, int itemId, int index) {
    AppPreferences preferences = AppPreferences.getInstance(context);
    String prefThicknessKey = null;
    String thicknessKey = getThicknessPrefKey(itemId);
    if (null != thicknessKey) {
      int defaultValue = itemId == 103 ? 12 : 6;
      int thickness = preferences.getIntOrDefault(thicknessKey + index, defaultValue);
      switch (itemId) {
        case 103:
        case 1000:
          prefThicknessKey = "ink thickness";
          break;
        case 104:
          prefThicknessKey = "zoom ink thickness";
          break;
        case 110:
        case 111:
        case 112:
          prefThicknessKey = "shape thickness";
          break;
      }
      preferences.putInt(prefThicknessKey, thickness);
    }

    String thiznessSettingKey = null;
    String alphaSettingsKey = getAlphaPrefKey(itemId);
    if (null != alphaSettingsKey) {
      int alpha = preferences.getIntOrDefault(alphaSettingsKey + index, 255);
      switch (itemId) {
        case 103:
        case 1000:
          thiznessSettingKey = "ink color alpha";
          break;
        case 104:
          thiznessSettingKey = "zoom ink color alpha";
          break;
        case 110:
        case 111:
        case 112:
          thiznessSettingKey = "shape_color_alpha";
          break;
      }
      preferences.putInt(thiznessSettingKey, alpha);
    }
  }

  /**
   * context must be an Activity because of the transition cast. The extras carry the session id,
   * the document id and the open-in flag under fixed keys.
   */
  public static void startExportActivity(
      Context context,
      int sessionId,
      int documentId,
      boolean openInMode) {
    Intent intent = new Intent(context, ExportActivity.class);
    Bundle bundle = new Bundle();
    bundle.putInt("SessionId", sessionId);
    bundle.putInt("extra_document_id", documentId);
    bundle.putBoolean("OpenIn", openInMode);
    intent.putExtras(bundle);
    context.startActivity(intent);
    ((Activity) context).overridePendingTransition(R.anim.slide_up_bottom, R.anim.stay);
  }

  /**
   * leadingAction chooses the texts: 1 for creating, 3 for importing and 2 for inviting; any other
   * value leaves title and message null. The basic product and its price are offered only to
   * free-plan users on action 1, and everyone else gets the pro product. A user must be stored,
   * since the plan is read without a null check.
   */
  public static void showUpgradeDialog(
      Context context,
      int leadingAction,
      InAppBillingHelper helper) {
    String title = null;
    String message = null;
    User user = IAnnotateUtils.getCurrentUser(context);
    String product = user.isInFreePlan() && leadingAction == 1 ? "password_verification_request_basic" :
        "password_verification_request_pro";
    String price = product.equals("password_verification_request_basic") ? "$1.99" : "$9.99";
    if (leadingAction == 1) {
      title = context.getString(R.string.title_create_folia);
      // On action 1, a user in neither the free nor the basic plan gets no message text.
      if (user.isInFreePlan()) message = context.getString(R.string.message_free_create_folia);
      else if (user.isInBasicPlan()) message = context.getString(R.string.message_basic_create_folia);
    } else if (leadingAction == 3) {
      title = context.getString(R.string.title_import_doc);
      message = context.getString(R.string.message_import_doc);
    } else if (leadingAction == 2) {
      title = context.getString(R.string.title_invite_user);
      message = context.getString(R.string.message_invite_user);
    }

    AlertDialog dialog = new AlertDialog.Builder(context, R.style.UpgradeMaterialDialog).create();
    dialog.setTitle(title);

    LayoutInflater inflater = LayoutInflater.from(context);
    View layout = inflater.inflate(R.layout.popup_upgrade, null);
    TextView txtMessage = (TextView) layout.findViewById(R.id.upgrade_popup_message_text);
    txtMessage.setText(message);
    TextView txtFooter = (TextView) layout.findViewById(R.id.upgrade_popup_price_text);
    txtFooter.setText(price);
    dialog.setView(layout);
    // The positive button hands the billing helper and the chosen product name to
    // InAppConfirmListener; the negative button does nothing beyond closing the dialog.
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.yes),
        new InAppConfirmListener(helper, product));
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.no),
        new NoOpClickListener());
    dialog.show();
  }

  /**
   * Replaces the action bar's title with an inflated custom view. Setting DISPLAY_SHOW_CUSTOM as
   * the only option clears the other display options, including the standard title. A color of 0
   * keeps the layout's own text color.
   */
  public static void setCustomActionBarTitle(
      Context context,
      ActionBar actionBar,
      SpannableString title,
      int mTitleColor) {
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    LayoutInflater inflater = LayoutInflater.from(context);
    View actionBarLayout = inflater.inflate(R.layout.custom_actionbar_layout, null);
    TextView titleView = (TextView) actionBarLayout.findViewById(R.id.action_bar_title);
    titleView.setText(title);
    if (mTitleColor != 0) titleView.setTextColor(mTitleColor);
    actionBar.setCustomView(actionBarLayout);
  }

  /**
   * Same as setCustomActionBarTitle, but with plain text.
   */
  public static void setCustomActionBarText(
      Context context,
      ActionBar actionBar,
      String title,
      int mTitleColor) {
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    LayoutInflater inflater = LayoutInflater.from(context);
    View actionBarLayout = inflater.inflate(R.layout.custom_actionbar_layout, null);
    TextView titleView = (TextView) actionBarLayout.findViewById(R.id.action_bar_title);
    titleView.setText(title);
    if (mTitleColor != 0) titleView.setTextColor(mTitleColor);
    actionBar.setCustomView(actionBarLayout);
  }

  /**
   * The result comes back to host under requestCode; extras are copied onto the intent as they
   * are.
   */
  public static void startGoogleAuthentication(
      Context context,
      ActivityContextHost host,
      Bundle extras,
      int requestCode) {
    Intent intent = new Intent(context, GDAuthenticationActivity.class);
    intent.putExtras(extras);
    host.startActivityForResult(intent, requestCode);
  }

  /**
   * The string resource takes the feature name as its only format argument.
   */
  public static void showUnsupportedFeatureToast(Context context, String feature) {
    Toast toast = Toast.makeText(context,
        String.format(context.getString(R.string.unsupported_feature), feature),
        Toast.LENGTH_LONG);
    toast.show();
  }

  /**
   * Writes the object with Java serialization to a private app file named by name, replacing
   * earlier content, so the object graph must be Serializable. Failures are only logged at verbose
   * level, which gives callers no signal that nothing was saved. loadObject reads the same file
   * back.
   */
  public static void storeObject(Context context, String name, Object object) {
    try {
      FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);
      ObjectOutputStream os = new ObjectOutputStream(fos);
      os.writeObject(object);
      os.close();
    } catch (Exception e) {
      DebugLog.verbose();
    }
  }

  /**
   * context must be a BaseActivity with a taskFragment. The request sends the platform name, the
   * auth header from getAuthHeader and a JSON content type, and UserPaymentParser handles the
   * response. shouldLock is passed straight to executeRequest.
   */
  public static void syncUserData(Context context, boolean shouldLock) {
    PaymentVerificationRequest request = new PaymentVerificationRequest();
    final String[] keys = new String[]{"X-Account-Application", "Authorization", "Content-Type"};
    final String[] values = new String[]{getPlatformName(), getAuthHeader(context), "application/json"};
    IannHttpPropertiesProvider headers = new IannHttpPropertiesProvider(keys, values);
    HTTPTransport transport = new HTTPTransport(Constants.paymentVerifyUrl, HttpMethod.POST, headers);
    BaseActivity activity = (BaseActivity) context;
    activity.taskFragment.executeRequest(
        request, new UserPaymentParser(), transport, shouldLock, context.getString(R.string.progress_wait));
  }

  /**
   * A request code of 0 selects plain startActivity, so 0 cannot serve as a real request code
   * through this helper.
   */
  private static void launchIntent(Intent intent, ActivityContextHost host, int requestCode) {
    if (requestCode == 0) host.startActivity(intent);
    else host.startActivityForResult(intent, requestCode);
  }

  /**
   * Opens the share screen for result with request code 2 only when a network is connected.
   * Otherwise it shows the connection-required alert under the tag "dialog_conn_required", which
   * needs the fragment's activity to be a FragmentActivity.
   */
  public static void openSessionShare(Fragment fragment, DocumentAnnotations session) {
    Context context = fragment.getActivity();
    if (isNetworkConnected(fragment.getActivity())) {
      Intent intent = new Intent(context, SessionShareActivity.class);
      intent.putExtra("SessionId", session.document.localId);
      fragment.startActivityForResult(intent, 2);
      ((Activity) context).overridePendingTransition(R.anim.slide_up_bottom, R.anim.stay);
    } else {
      String message = context.getString(R.string.alert_connection_required_detail);
      String title = context.getString(R.string.alert_connection_required_title);
      AlertDialogFragment.showAlert(
          ((FragmentActivity) context).getSupportFragmentManager(), "dialog_conn_required", title, message);
    }
  }

  /**
   * Animates the view's backgroundColor property over 300 ms; ArgbEvaluator blends each ARGB
   * channel separately.
   */
  public static final void animateBackgroundColor(View view, int colorFrom, int colorTo) {
    ObjectAnimator x =
        ObjectAnimator.ofObject(view, "backgroundColor",
            new ArgbEvaluator(), colorFrom, colorTo);
    x.setDuration(300);
    x.start();
  }

  /**
   * Stores the entity names joined with ", " under "shared_entities": entities named x and y give
   * "x, y". The trailing separator is cut off, and an empty entity list stores "". A null
   * permission object leaves the property untouched.
   */
  public static void setSharedEntitiesProperty(
      DocumentAnnotations session,
      SharePermissions info2) {
    if (info2 != null) {
      String collaborators = "";
      for (Object entity : info2.entities)
        collaborators += ((Entity) entity).getName() + ", ";
      if (!collaborators.isEmpty())
        collaborators = collaborators.substring(0, collaborators.length() - 2);
      session.document.setProperty(collaborators, "shared_entities");
    }
  }

  /**
   * Clears the signed-in state across the app. It resets the active count and cancels notification
   * 101, clears cloud download state and unlinks the cloud session. It then wipes per-connection
   * preference files, deletes the private object files and resets AppState and the app's cached
   * data. Last, it removes the login-related preferences.
   */
  public static void clearUserSession(BaseActivity activity) {
    activity.getAppInstance().activeCount = 0;
    NotificationManager notificationManager =
        (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(101);
    CloudManager cloudManager = CloudManager.getInstance(activity);
    AppPreferences preferences = AppPreferences.getInstance(activity);
    preferences.putString("google_access_token", null);
    cloudManager.selectedIndex = -1;
    cloudManager.downloadStates.clear();
    DriveClient.getInstance(activity).downloadStates.clear();
    OneDriveClient.getInstance(activity).downloadStates.clear();
    DropboxManager dropboxManager = DropboxManager.getInstance(activity);
    // The connection list must be read before "remote_connections" is deleted below. Each stored
    // "dropbox" connection names its own preferences file ("prefs" plus the connection name), and
    // that file is cleared here.
    ArrayList<Remote> remotes =
        (ArrayList<Remote>) IAnnotateUtils.loadObject(activity, "remote_connections");
    dropboxManager.dropboxApi.getSession().unlink();

    if (remotes != null) {
      for (int i = 0; i < remotes.size(); i++) {
        String remoteName = remotes.get(i).getServiceType();
        if (remoteName.equals("dropbox")) {
          dropboxManager.prefsName = "prefs";
          Context context = activity;
          String prefs = dropboxManager.prefsName + remotes.get(i).getName();
          SharedPreferences.Editor edit =
              context.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit();
          edit.clear();
          edit.commit();
        }
      }
    }

    activity.deleteFile("file_item_details");
    activity.deleteFile("remote_connections");
    activity.deleteFile("cloud_folder_structure");
    AppState.getInstance().localFiles.clear();
    AppState.getInstance().exportFiles.clear();
    AppState.getInstance().searchQuery = null;
    AppState.getInstance().exportStorage = null;
    AppState.getInstance().localStorage = null;

    IAnnotateApp app = activity.getAppInstance();
    AppData.reset();

    app.appData = null;
    app.cachedSession = null;
    app.cachedDocument = null;
    activity.deleteFile("user");
    activity.deleteFile("server_credentials");
    activity.deleteFile("pdf_file_state");
    activity.deleteFile("purchase");
    activity.deleteFile("document_meta");
    // Each entry in the app files directory is renamed with a "_" prefix and deleted by hideFile.
    // The parent of the database path for "test" is the databases directory, and it is deleted
    // with everything in it.
    hideFilesRecursive(new File(app.getFilesPath()));
    deleteRecursive(activity.getDatabasePath("test").getParentFile());

    AppPreferences prefs = AppPreferences.getInstance(activity);
    prefs.remove("logged_in");
    prefs.remove("atoz_sorted");
    prefs.remove("user_login_time");
    prefs.remove("selected_tab_position");
    prefs.remove("google_access_token");
    prefs.remove("sort_type");
  }

  /**
   * Acts only when the response reports a loaded user. It sets logged_in, records the login time
   * in milliseconds and stores the user, flagged as new, under "user", where getCurrentUser and
   * getAuthHeader read it.
   */
  public static void onLoginSuccess(BaseActivity activity, UserResponse result) {
    if (result.isLoaded()) {
      AppPreferences.getInstance(activity).putBoolean("logged_in", true);
      final long timestamp = System.currentTimeMillis();
      AppPreferences.getInstance(activity).putLong("user_login_time", timestamp);
      User user = result.user;
      user.setNew(true);
      IAnnotateUtils.storeObject(activity, "user", user);
    }
  }

  /**
   * A 409 response shows the user-exists toast; any other code goes to handleApiError.
   */
  public static void handleCreateAccountError(BaseActivity activity, FailureResponse error) {
    final int duplicate = 409;
    if (error.getResponseCode() == duplicate)
      showToastResource(R.string.toast_user_already_exist, activity);
    else handleApiError(activity, error);
  }

  /**
   * The token is saved first because the URL below is built by reading it back from preferences;
   * the same token also goes out as a Bearer header. The iannotate.google.api.url system property
   * overrides the base URL. TokenInfoHandler parses the response, and the request runs with the
   * lock flag set.
   */
  public static void fetchGoogleUserInfo(BaseActivity activity, String token) {
    DebugLog.info();
    AppPreferences.getInstance(activity).putString("google_access_token", token);
    UserInfoRequest request = new UserInfoRequest();
    TokenInfoHandler parser = new TokenInfoHandler();
    final String[] keys = new String[]{"Authorization"};
    final String[] values = new String[]{"Bearer " + token};
    final String AccessToken = "google_access_token";
    final String tokenInfoUrl = System.getProperty("iannotate.google.api.url", "https://www.googleapis.com/") + "oauth2/v1/tokeninfo?access_token=";
    final String url = tokenInfoUrl + AppPreferences.getInstance(activity).getString(AccessToken);
    DebugLog.debug();
    HttpMethod method = HttpMethod.GET;
    IannHttpPropertiesProvider headers = new IannHttpPropertiesProvider(keys, values);
    HTTPTransport transport = new HTTPTransport(url, method, headers);
    activity.taskFragment.executeRequest(
        request, parser, transport, true, activity.getString(R.string.progress_user_info));
  }

  /**
   * Builds a signed sign-up request. The signature is the MD5 hex of "timestamp:uuid:key:"
   * followed by a form-style string of the non-empty request fields in a fixed order, joined by
   * '&'. The timestamp is UTC to the minute, the uuid is the device's ANDROID_ID, and the key is
   * chosen by isKindleFire. Signature, uuid and timestamp go into the X-Account-Authorization
   * header, and SuccessStatusValidator decides which status codes count as success.
   */
  public static void createAccount(
      BaseActivity activity,
      String platform,
      String confirmPassword,
      String email,
      String password,
      String name) {
    SignUpRequest request = new SignUpRequest();
    request.platform = platform;
    request.confirmPassword = confirmPassword;
    request.email = email;
    request.password = password;
    request.name = name;
    request.deviceId = name;
    request.platform = platform;

    String uuid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    DebugLog.debug();
    TimeZone timeZone = TimeZone.getTimeZone("UTC");
    DateFormat dateFormatter =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
    dateFormatter.setTimeZone(timeZone);
    String timestamp = dateFormatter.format(new Date());
    String key = IAnnotateUtils.isKindleFire() ?
        "KINDLE_APP_SECRET_PLACEHOLDER" : "ANDROID_APP_SECRET_PLACEHOLDER";
    String requestString = timestamp + ":" + uuid + ":" + key + ":";
    String postString = !TextUtils.isEmpty(request.confirmPassword) ?
        "user[access_token]=" + request.confirmPassword + '&' : "";
    postString += !TextUtils.isEmpty(request.platform) ?
        "user[auth_provider]=" + request.platform + '&' : "";
    postString += !TextUtils.isEmpty(request.password) ?
        "user[email]=" + request.password + '&' : "";
    postString += !TextUtils.isEmpty(request.email) ?
        "user[name]=" + request.email + '&' : "";
    postString += !TextUtils.isEmpty(request.name) ?
        "user[password]=" + request.name + '&' : "";
    postString += !TextUtils.isEmpty(request.deviceId) ?
        "user[password_confirmation]=" + request.deviceId : "";
    // Strips the '&' left behind when the last non-empty field is not the final one, so the signed
    // text ends with a value.
    if (postString.endsWith("&")) postString = postString.substring(0, postString.length() - 1);
    requestString += postString;
    DebugLog.debug();
    String signature = md5Hex(requestString);

    final String[] keys = new String[]{
        "X-Account-Application", "X-Account-Authorization", "User-Agent", "Content-Type"};
    final String[] values = new String[]{
        getPlatformName(),
        String.format("Account signature=\"%s\", uuid=\"%s\", timestamp=\"%s\"",
            signature, uuid, timestamp),
        "Folia-v1.0", "application/json"};
    IannHttpPropertiesProvider headers = new IannHttpPropertiesProvider(keys, values);
    HTTPTransport transport = new HTTPTransport(Constants.usersUrl, HttpMethod.POST, headers);
    transport.setResponseCodeValidator(new SuccessStatusValidator());
    UserRegisterHandler parser = new UserRegisterHandler();
    activity.taskFragment.executeRequest(
        request, parser, transport, true, activity.getString(R.string.progress_create_account));
  }

  /**
   * Launched with request code 0, so no result comes back.
   */
  public static final void startLoginActivity(ActivityContextHost host) {
    Intent intent = new Intent(host.getContext(), LoginActivity.class);
    IAnnotateUtils.launchIntent(intent, host, 0);
  }

  public static final void startMyAccountActivity(ActivityContextHost host, int requestCode) {
    Context context = host.getContext();
    // Tablets get the tabbed account screen.
    Class account = isTablet(context) ? MyAccountTabActivity.class : MyAccountActivity.class;
    Intent intent = new Intent(context, account);
    IAnnotateUtils.launchIntent(intent, host, requestCode);
  }

  public static void showMarkupHint(Mode mode, Context context) {
    String tool = "";
    // Modes other than highlight, strikeout and underline leave the tool name empty in the hint.
    if (mode == Mode.MarkupHighlight) {
      tool = context.getString(R.string.menu_highlight).toLowerCase();
    } else if (mode == Mode.MarkupStrikeOut) {
      tool = context.getString(R.string.menu_strikeout).toLowerCase();
    } else if (mode == Mode.MarkupUnderline) {
      tool = context.getString(R.string.menu_underline).toLowerCase();
    }

    String message = String.format(context.getString(R.string.hint_markup), tool);
    showCenteredToast(message, context);
  }

  /**
   * Saves the payment record. When no stored purchase carries a token, it copies tier, expiry and
   * active flag from the response onto the stored user; otherwise those fields are left as they
   * were. It then applies a three-day grace period to an expired subscription.
   */
  public static void onPaymentSuccess(Response result, Context context) {
    PaymentResponse payment = (PaymentResponse) result;
    IAnnotateUtils.storeObject(context, "payment", payment.payment);
    User user = IAnnotateUtils.getCurrentUser(context);
    final Purchase purchase = (Purchase) IAnnotateUtils.loadObject(context, "purchase");
    if (purchase == null || TextUtils.isEmpty(purchase.getToken())) {
      FileRecord paymentInfo = payment.paymentInfo;
      user.setTier(paymentInfo.name);
      user.setExpiresAt(paymentInfo.timestamp);
      user.setActive(paymentInfo.enabled);
    }

    IAnnotateUtils.storeObject(context, "user", user);

    TimeUnit timeUnit = TimeUnit.DAYS;
    // DAY_IN_MIL is 86,400,000 ms, so threeDays is 259,200,000 ms.
    final long DAY_IN_MIL = TimeUnit.MILLISECONDS.convert(1, timeUnit);
    final long threeDays = DAY_IN_MIL * 3;
    // now is shifted by convertTimeZone from local wall time to UTC wall time before it is
    // compared with expiresAt.
    Date now = convertTimeZone(new Date(System.currentTimeMillis()), TimeZone.getTimeZone("UTC"));
    final String SUB_EXPIRED_TIME = "SubscriptionExpiredTime";
    final long NO_SUBSCRIBER = -1L;
    // SubscriptionExpiredTime holds when an expired subscription was first seen, or -1 while none
    // is pending. The first call after expiry records now, and a call with expiry in the future
    // resets the preference to -1. Once the recorded time T is older than three days, meaning now
    // is past T + 259,200,000, the user is switched to the free tier, marked inactive and stored
    // again.
    long fourDays = AppPreferences.getInstance(context).getLongOrDefault(SUB_EXPIRED_TIME, NO_SUBSCRIBER);
    if (user.getExpiresAt() < now.getTime() && fourDays == -1L) {
      AppPreferences.getInstance(context).putLong(SUB_EXPIRED_TIME, now.getTime());
      fourDays = now.getTime();
    } else if (user.getExpiresAt() > now.getTime()) {
      AppPreferences.getInstance(context).putLong(SUB_EXPIRED_TIME, NO_SUBSCRIBER);
    }
    if (fourDays != NO_SUBSCRIBER && fourDays + threeDays < now.getTime()) {
      user.setActive(false);
      user.setTier("free");
      IAnnotateUtils.storeObject(context, "user", user);
    }
  }

  /**
   * Copies in 1 KB chunks until end of stream. Neither stream is flushed or closed, so the caller
   * owns both.
   */
  public static void copyStream(InputStream in, OutputStream out) throws IOException {
    DebugLog.debug();
    byte[] buffer = new byte[1024];
    final int EOS = -1;
    int count;
    while ((count = in.read(buffer, 0, buffer.length)) != EOS)
      out.write(buffer, 0, count);
  }

  public static final void showToast(String message, Context context) {
    Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
    toast.show();
  }

  /**
   * Writes each file as a top-level entry named by its last path segment, which flattens
   * directories. Two sources with the same file name make putNextEntry throw a ZipException, which
   * ends the loop and is only logged. An empty array or a null target returns before anything is
   * created.
   */
  private static void zipFiles(File[] srcFiles, String targetPath) {
    if (srcFiles.length == 0 || targetPath == null) {
      return;
    }

    ZipOutputStream out = null;
    BufferedInputStream origin = null;
    try {
      FileOutputStream destination = new FileOutputStream(targetPath);
      out = new
          ZipOutputStream(new BufferedOutputStream(destination));

      int BUFFER = 1024;
      byte data[] = new byte[BUFFER];

      for (int i = 0; i < srcFiles.length; i++) {
        String path = srcFiles[i].getPath();
        // Paths come from File.getPath, so only a File built from an empty string is skipped here.
        if (TextUtils.isEmpty(path)) continue;
        DebugLog.debug();
        FileInputStream fi = new FileInputStream(path);
        origin = new BufferedInputStream(fi, BUFFER);

        String uri = path.substring(path.lastIndexOf("/") + 1);
        ZipEntry entry = new ZipEntry(uri);
        out.putNextEntry(entry);
        int count;

        final int EOS = -1;
        while ((count = origin.read(data, 0, BUFFER)) != EOS) {
          out.write(data, 0, count);
        }
        origin.close();
      }
      // Closing finishes the archive and writes its central directory; the closeQuietly calls in
      // finally cover the error paths.
      out.close();
    } catch (Exception e) {
      DebugLog.error();
    } finally {
      closeQuietly(origin);
      closeQuietly(out);
    }
  }

  /**
   * A null array does nothing. An empty one reaches zipFiles, which returns without creating the
   * target file.
   */
  public static void zipPaths(String[] paths, String targetPath) {
    if (paths == null) {
      return;
    }

    File[] toZip = new File[paths.length];
    for (int i = 0; i < toZip.length; i++)
      toZip[i] = new File(paths[i]);

    zipFiles(toZip, targetPath);
  }

  /**
   * Returns the framework's result for the hide request; token must be the window token of a view
   * in the window that holds the keyboard.
   */
  public static boolean hideKeyboard(Context context, IBinder token) {
    final int flags = 0;
    InputMethodManager imm = (InputMethodManager)
        context.getSystemService(Context.INPUT_METHOD_SERVICE);
    boolean hasSelection = imm.hideSoftInputFromWindow(token, flags);
    return hasSelection;
  }

  /**
   * Copies the source PDF to outputPdfPath. When merging is requested, it writes all of the
   * document's annotations into the copy through MuPDFCore and saves the copy in place, leaving
   * the source file unchanged. Returns false only when a step throws.
   */
  public static final boolean exportPdfWithAnnotations(
      Document doc,
      boolean shouldMergeAnnotations,
      String outputPdfPath) {
    String inputPdfPath = doc.getFilePath();
    boolean success = false;
    try {
      FileUtils.copyFile(inputPdfPath, outputPdfPath);
      File outputPdfFile = new File(outputPdfPath);
      if (outputPdfFile.exists() && shouldMergeAnnotations) {
        MuPDFCore muPdfCore = new MuPDFCore(outputPdfPath);
        new AnnotationManager(doc).writeAllAnnotations(muPdfCore);
        muPdfCore.saveOnly();
      }
      success = true;
    } catch (Exception e) {
      DebugLog.error();
    }
    return success;
  }

  public static boolean isReadable(File file) {
    return file.exists() && file.canRead();
  }

  /**
   * Reads the file as text, line by line, looking for "%PDF-" anywhere rather than only at the
   * start, so a non-PDF is read to its end before false. A missing file also gives false.
   */
  public static boolean isPdfFile(File file) {
    Scanner scanner = null;
    String PDF_SIGNATURE = "%PDF-";
    try {
      scanner = new Scanner(new FileReader(file));
      while (scanner.hasNextLine()) {
        final String line = scanner.nextLine();
        if (line.contains(PDF_SIGNATURE)) return true;
      }
    } catch (FileNotFoundException e) {
      DebugLog.error();
    } finally {
      if (scanner != null) scanner.close();
    }
    return false;
  }

  /**
   * Replaces any existing content. Returns true only when the write finished without an exception.
   */
  public static boolean writeBytesToFile(byte[] bytes, String path) {
    boolean success = false;
    File file = new File(path);
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(file);
      fos.write(bytes);
      success = true;
    } catch (FileNotFoundException e) {
      DebugLog.error();
    } catch (IOException e) {
      DebugLog.error();
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          DebugLog.error();
        }
      }
    }
    return success;
  }

  /**
   * A null first array counts as empty, but second must not be null. The loop fills the tail:
   * ["a"] plus ["b", "c"] gives ["a", "b", "c"], with index running from 1 up to 3.
   */
  public static String[] concatArrays(String[] first, String[] second) {
    if (first == null) first = new String[0];
    int index = first.length;
    String[] arguments = Arrays.copyOf(first, first.length + second.length);
    for (int i = 0; index < arguments.length; i++)
      arguments[index++] = second[i];
    return arguments;
  }

  /**
   * Screen height minus the theme's action bar size and the status bar height: 1920 − 168 − 72 =
   * 1680 px. Either part drops to 0 when its resource or attribute is missing.
   */
  public static int getAvailableHeight(Context context) {
    int result = 0;
    int barHeight = 0;
    final String RESOURCE_DIMEN = "dimen";
    final String STATUS_BAR_HEIGHT = "status_bar_height";
    final String ANDROID = "android";
    int indicatorHeightId = context.getResources().getIdentifier(
        STATUS_BAR_HEIGHT, RESOURCE_DIMEN, ANDROID);
    if (indicatorHeightId > 0) barHeight = context.getResources().getDimensionPixelSize(indicatorHeightId);
    DebugLog.info();
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    final int[] ACTION_BAR_SIZE = new int[]{android.R.attr.actionBarSize};
    TypedArray actionBarHeight = context.getTheme().obtainStyledAttributes(ACTION_BAR_SIZE);
    final int notFound = 0;
    int actionBarY = (int) actionBarHeight.getDimension(0, notFound);
    actionBarHeight.recycle();
    result = (int) (metrics.heightPixels - actionBarY - barHeight);
    return result;
  }

  /**
   * Reads the saved color for a tool type, falling back to a fixed palette entry per type; the
   * keys match getColorPrefKey. Type 1000 ignores preferences and depends only on the isTab
   * resource, and unknown types give 0.
   */
  public static int getColorForType(Context context, int type) {
    int color = 0;
    switch (type) {
      case 103:
        color = AppPreferences.getInstance(context).getIntOrDefault("ink color",
            Color.parseColor(Constants.getColorPalette()[0]));
        break;
      case 104:
        color = AppPreferences.getInstance(context).getIntOrDefault("zoom ink color",
            Color.parseColor(Constants.getColorPalette()[9]));
        break;
      case 105:
        color = AppPreferences.getInstance(context).getIntOrDefault("highlight color",
            Color.parseColor(Constants.getColorPalette()[2]));
        break;
      case 106:
        color = AppPreferences.getInstance(context).getIntOrDefault("strikeout color",
            Color.parseColor(Constants.getColorPalette()[0]));
        break;
      case 107:
        color = AppPreferences.getInstance(context).getIntOrDefault("underline color",
            Color.parseColor(Constants.getColorPalette()[9]));
        break;
      case 108:
        color = AppPreferences.getInstance(context).getIntOrDefault("TypeWriter_Color",
            Color.parseColor(Constants.getColorPalette()[0]));
        break;
      case 109:
        color = AppPreferences.getInstance(context).getIntOrDefault("Notes_Icon_Color",
            Color.parseColor(Constants.getColorPalette()[1]));
        break;
      case 110:
        color = AppPreferences.getInstance(context).getIntOrDefault("shape_arrow_color",
            Color.parseColor(Constants.getColorPalette()[6]));
        break;
      case 111:
        color = AppPreferences.getInstance(context).getIntOrDefault("shape_square_color",
            Color.parseColor(Constants.getColorPalette()[4]));
        break;
      case 112:
        color = AppPreferences.getInstance(context).getIntOrDefault("shape_circle_color",
            Color.parseColor(Constants.getColorPalette()[0]));
        break;
      case 1000:
        color = context.getResources().getBoolean(R.bool.isTab) ? Color.BLACK : Color.GRAY;
        break;
    }
    return color;
  }

  /**
   * Not cancelable, so it stays up until dismissed in code.
   */
  public static final ProgressDialog createLoadingDialog(Context context, String message) {
    ProgressDialog progressDialog = new ProgressDialog(context);
    progressDialog.setMessage(message);
    progressDialog.setCancelable(false);
    return progressDialog;
  }

  /**
   * Names the document the way createDocumentFromFile does, but sets source type "image" and no
   * relative path; file must also be a FileItem.
   */
  public static final IADoc createImageDocument(IAnnotateFile file) {
    IADoc doc = new IADoc();
    doc.setIdentifier(((FileItem) file).getName());
    doc.setPath(((FileItem) file).getPath());
    String originalIdentifier = file.getName();
    String identifier = doc.identifier();
    String name = identifier;
    if (identifier.contains(".")) {
      int index = originalIdentifier.lastIndexOf('.');
      name = originalIdentifier.substring(0, index);
    }
    doc.setName(name);
    doc.setMimeType(file.getMimeType());
    doc.setSourceType("image");
    return doc;
  }

  /**
   * Sent as the X-Account-Application header by syncUserData and createAccount.
   */
  public static final String getPlatformName() {
    if (IAnnotateUtils.isKindleFire()) return "iannotate-kindle-v1.0";
    return "folia-android-v1-test";
  }

  /**
   * Inserts " 1", " 2" and so on before the last extension until the path is free: "scan.pdf",
   * then "scan 1.pdf", then "scan 2.pdf". When the plain name is free it is returned unchanged.
   */
  private static String getUniqueFilePath(String imports, String filename) {
    String title = filename;
    String path = imports + "/" + title;
    if (new File(path).exists()) {
      int count = 1;
      do {
        int index = filename.lastIndexOf(".");
        // Names without an extension get the counter appended at the end
        if (index < 0) index = filename.length();
        title = filename.substring(0, index) + " " + count + filename.substring(index, filename.length());
        path = imports + "/" + title;
        count++;
      } while (new File(path).exists());
    }
    return path;
  }

  /**
   * The separator is appended so that a sibling such as "Attachment2" cannot pass the prefix test
   * for "Attachment", and a file equal to the directory itself fails too. Canonical paths resolve
   * ".." and links first; they can throw IOException, which the caller catches.
   */
  private static boolean isInsideDirectory(File directory, File file) throws IOException {
    String base = directory.getCanonicalPath() + File.separator;
    return file.getCanonicalPath().startsWith(base);
  }

  public static final void showShortToastResource(int resourceId, Context context) {
    IAnnotateUtils.showShortToast(context.getString(resourceId), context);
  }

  /**
   * The picked image arrives in onActivityResult under requestCode; a null activity does nothing.
   */
  public static void pickImage(Activity activity, int requestCode) {
    Intent choosePictureIntent = new Intent(Intent.ACTION_PICK);
    choosePictureIntent.setType("image/*");
    if (activity != null) activity.startActivityForResult(choosePictureIntent, requestCode);
  }

  /**
   * Chooses the first screen. Users not logged in get the info screen. Otherwise a stored
   * "document_meta" object opens the PDF screen, and its absence opens the document browser with
   * the session list shown.
   */
  public static void openStartScreen(BaseActivity activity) {
    Intent intent = null;
    boolean isLoggedIn = AppPreferences.getInstance(activity).getBooleanOrDefault("logged_in", false);
    if (!isLoggedIn) {
      intent = new Intent(activity, InfoActivity.class);
    } else {
      DocumentMeta meta = (DocumentMeta) IAnnotateUtils.loadObject(activity, "document_meta");
      if (meta != null) {
        intent = new Intent(activity, PdfActivityV2.class);
      } else {
        intent = new Intent(activity, DocumentBrowserActivity.class);
        intent.putExtra("extra_show_session_browser", true);
      }
    }
    activity.startActivity(intent);
  }

  /**
   * 400 and 403 show a contact-support toast; other codes go to the activity's own showError.
   */
  public static void handleApiError(BaseActivity activity, FailureResponse result) {
    final int BAD_REQUEST = 400;
    final int NOT_AUTHORIZED = 403;
    if (result.getResponseCode() == BAD_REQUEST || result.getResponseCode() == NOT_AUTHORIZED)
      IAnnotateUtils.showToastResource(R.string.contact_support_error_msg, activity);
    else activity.showError(result);
  }

  /**
   * The "Advertising Position" extra is 1 for free-plan users and 2 for everyone else, and a user
   * must be stored. The slide-up transition applies only when the host's context is a
   * BaseActivity.
   */
  public static void openMyPlanActivity(ActivityContextHost host, int requestCode) {
    Context context = host.getContext();
    Intent intent = new Intent(context, MyPlanActivity.class);
    Bundle bundle = new Bundle();
    User user = IAnnotateUtils.getCurrentUser(host.getContext());
    final int FREE_USER = 1;
    final int PAID_USER = 2;
    bundle.putInt("Advertising Position", user.isInFreePlan() ? FREE_USER : PAID_USER);
    intent.putExtras(bundle);
    IAnnotateUtils.launchIntent(intent, host, requestCode);
    if (context instanceof BaseActivity)
      ((BaseActivity) context).overridePendingTransition(R.anim.slide_up_bottom, R.anim.stay);
  }

  /**
   * Renames the entry with a "_" prefix in the same folder, then deletes it recursively, so a
   * directory goes with its contents. If the rename fails, the delete targets a path that does not
   * exist and the original stays.
   */
  public static final void hideFile(File source) {
    File destination = new File(source.getParent() + File.separator + "_" + source.getName());
    source.renameTo(destination);
    deleteRecursive(destination);
  }

  /**
   * Ignores null and only logs close failures, so it can sit in finally blocks for streams that
   * may never have been opened.
   */
  private static void closeQuietly(Closeable closeable) {
    if (closeable == null) return;
    try {
      closeable.close();
    } catch (IOException e) {
      DebugLog.warning();
    }
  }

  /**
   * Same 1 KB copy loop as copyStream, without the log call; the caller closes both streams.
   */
  private static void copyStreamBuffered(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];
    final int EOS = -1;
    int count;
    while ((count = in.read(buffer)) != EOS) out.write(buffer, 0, count);
  }

  public static final void showCenteredLongToast(String message, Context context) {
    Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  /**
   * Sizes the buffer from the file length and fills it with a single read call. Returns null when
   * the file cannot be opened.
   */
  public static byte[] readFileBytes(String path) {
    byte[] bytes = null;
    try {
      File file = new File(path);
      FileInputStream stream = new FileInputStream(file);
      bytes = new byte[(int) file.length()];
      stream.read(bytes);
      stream.close();
    } catch (FileNotFoundException e) {
      DebugLog.error();
    } catch (IOException e) {
      DebugLog.error();
    }

    return bytes;
  }

  /**
   * Returns the three-color preset list for a tool type; type 108, type 1000 and unknown types
   * give null.
   */
  public static String[] getExtensionsForType(int toolType) {
    String[] colors = null;
    switch (toolType) {
      case 103:
        colors = Constants.getRedBlackBlueColors();
        break;
      case 104:
        colors = Constants.getBlackBlueGreyColors();
        break;
      case 105:
        colors = Constants.getYellowPinkGreenColors();
        break;
      case 106:
        colors = Constants.getRedBlackGreyColors();
        break;
      case 107:
        colors = Constants.getBlackRedBlueColors();
        break;
      case 109:
        colors = Constants.getOrangeRedYellowColors();
        break;
      case 110:
        colors = Constants.getPinkGreenCyanColors();
        break;
      case 111:
        colors = Constants.getBlueVioletOrangeColors();
        break;
      case 112:
        colors = Constants.getRedGreenBlueColors();
        break;
    }
    return colors;
  }

  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  /**
   * The device language does not affect the result. Each call builds a new Resources object that
   * shares the context's assets and display metrics, and does so under resourcesLock.
   */
  public static String getLocalizedString(Context context, int resId) {
    synchronized (resourcesLock) {
      Resources res = context.getResources();
      // Resolve the string through a copy of the resources using the US locale.
      DisplayMetrics dm = res.getDisplayMetrics();
      android.content.res.Configuration conf =
          new android.content.res.Configuration(res.getConfiguration());
      conf.locale = Locale.US;
      res = new Resources(res.getAssets(), dm, conf);
      return res.getString(resId);
    }
  }

  /**
   * Routes a launch intent. A stored "document_meta" sends the incoming data to the PDF screen.
   * Otherwise incoming data goes to the browser on tablets, as a new task clearing activities
   * above it, or to the open-in screen on phones. No data at all opens the browser, and every
   * branch copies extras and action onto the new intent.
   */
  public static void handleIncomingIntent(BaseActivity activity) {
    Intent intent = activity.getIntent();
    Bundle bundle = intent.getExtras();
    Uri data = intent.getData();
    DocumentMeta meta = (DocumentMeta) IAnnotateUtils.loadObject(activity, "document_meta");
    Intent start = null;
    if (meta != null) {
      start = new Intent(intent.getAction(), intent.getData(), activity, PdfActivityV2.class);
    } else if (data != null) {
      if (isTablet(activity)) {
        start = new Intent(intent.getAction(), data, activity, DocumentBrowserActivity.class);
        start.putExtra("extra_show_session_browser", true);
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_CLEAR_TOP);
      } else {
        start = new Intent(intent.getAction(), data, activity, OpenInActivity.class);
      }
    } else {
      start = new Intent(activity, DocumentBrowserActivity.class);
      start.putExtra("extra_show_session_browser", true);
    }
    if (bundle != null) start.putExtras(bundle);
    start.setAction(intent.getAction());
    activity.startActivity(start);
  }

  /**
   * Depth-first, because File.delete removes a directory only once it is empty.
   */
  private static void deleteRecursive(File path) {
    if (path.isDirectory())
      for (File child : path.listFiles())
        deleteRecursive(child);
    path.delete();
  }

  public static final void showShortToast(String message, Context context) {
    Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
    toast.show();
  }

  /**
   * True only when the manufacturer string matches exactly and the model is the named one or
   * starts with "KF".
   */
  public static boolean isKindleFire() {
    if (Build.MANUFACTURER.equals("Amazon")) {
      return (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"));
    }
    return false;
  }

  /**
   * Parses the palette strings on every iteration. Returns true when the color int equals some
   * entry exactly, alpha included.
   */
  public static boolean isPresetColor(int selectedColor) {
    boolean isPreset = false;
    for (int i = 0; i < Constants.getColorPalette().length; i++) {
      int paletteColor = Color.parseColor(Constants.getColorPalette()[i]);
      if (selectedColor == paletteColor) {
        isPreset = true;
        break;
      }
    }
    return isPreset;
  }

  public static boolean deleteAppFile(Context context, String fileName) {
    return context.deleteFile(fileName);
  }

  /**
   * Treats null, "" and the text "null" in any case as blank.
   */
  public static boolean isBlankOrNull(String string) {
    return TextUtils.isEmpty(string) || string.equalsIgnoreCase("null");
  }

  /**
   * The counterpart of storeObject. It returns null when the file is missing or cannot be
   * deserialized, so callers must null-check. Callers cast the result, and a wrong type fails at
   * that cast.
   */
  public static Object loadObject(Context context, String key) {
    Object object = null;
    FileInputStream fis = null;
    try {
      fis = context.openFileInput(key);
      ObjectInputStream is = new ObjectInputStream(fis);
      object = is.readObject();
      is.close();
    } catch (Exception e) {
      DebugLog.verbose();
    } finally {
      closeQuietly(fis);
    }
    return object;
  }

  /**
   * Hands only the direct children of a directory to hideFile; a plain file or a missing path is
   * left alone.
   */
  private static void hideFilesRecursive(File file) {
    if (file.isDirectory())
      for (File child : file.listFiles())
        hideFile(child);
  }

  private static void showCenteredToast(String message, Context context) {
    Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  /**
   * Reads the boolean resource isTab, whose value resource qualifiers select per device.
   */
  public static final boolean isTablet(Context context) {
    return context.getResources().getBoolean(R.bool.isTab);
  }

  /**
   * Whether the pen group offers the zoom ink tool (104). The older menu model offers it (111) on
   * every device, so it is always available.
   */
  public static boolean isTextToolAvailable(Context context) {
    return true;
  }

  /**
   * Returns true for a document with no pages, and also when MuPDFCore cannot open the file, so an
   * unreadable file counts as empty.
   */
  public static boolean isPdfEmpty(String pdfFilePath) {
    try {
      MuPDFCore core = new MuPDFCore(pdfFilePath);
      int pages = core.countPages();
      core.onDestroy();
      return pages == 0;
    } catch (Exception exception) {
      DebugLog.warning();
    }
    return true;
  }

  /**
   * Expects an upper-case type such as "DOCX". Unmatched types, lower-case ones included, fall
   * back to the PDF icon, and a null type throws.
   */
  public static int getFileIconResource(String type) {
    int iconResource = R.drawable.ic_pdf_cloud;
    if (type.equals("PDF")) iconResource = R.drawable.ic_pdf_cloud;
    else if (type.equals("DOCX") || type.equals("DOC")) iconResource = R.drawable.ic_doc_cloud;
    else if (type.equals("PPT") || type.equals("PPTX")) iconResource = R.drawable.ic_ppt_cloud;
    else if (type.equals("XLS") || type.equals("XLSX")) iconResource = R.drawable.ic_xls_cloud;
    else if (type.equals("GDOC")) iconResource = R.drawable.ic_gdoc_cloud;
    else if (type.equals("GSHEET")) iconResource = R.drawable.ic_gsheet_cloud;
    else if (type.equals("GSLIDES")) iconResource = R.drawable.ic_gslides_cloud;
    else if (type.equals("RTF")) iconResource = R.drawable.ic_rtf_cloud;
    else if (type.equals("JPG") || type.equals("PNG") || type.equals("BMP") || type.equals("TIFF") ||
        type.equals("GIF") || type.equals("IMG")) {
      iconResource = R.drawable.ic_image_cloud;
    }
    return iconResource;
  }

  /**
   * Reads the stored connection list, which must exist, and returns the name of the first entry
   * with that id, or "" when none matches.
   */
  public static String getRemoteNameById(Context context, String remoteId) {
    ArrayList<Remote> remoteConnections =
        (ArrayList<Remote>) IAnnotateUtils.loadObject(context, "remote_connections");
    for (Remote remote : remoteConnections) {
      if (remote.getRemoteId().equals(remoteId)) return remote.getName();
    }
    return "";
  }

  /**
   * Returns true as soon as any network reports CONNECTED; an exception while querying counts as
   * not connected.
   */
  public static boolean isNetworkConnected(Context context) {
    boolean isNetworkConnected = false;
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager)
          context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityManager != null) {
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        if (info != null) {
          for (int i = 0; i < info.length; i++)
            if (info[i].getState() == NetworkInfo.State.CONNECTED) return true;
        }
      }
    } catch (Exception exception) {
      DebugLog.warning();
    }
    return isNetworkConnected;
  }

  /**
   * Loads the font from assets on every call; nothing is cached.
   */
  public static final Typeface getAppTypeface(Context context) {
    return Typeface.createFromAsset(context.getAssets(), "font/Montserrat-Regular.ttf");
  }

  /**
   * Registers an existing file with the system download list as a completed PDF download titled
   * with the file name. The entry is not scanned by the media scanner and posts no notification. A
   * missing file or a missing DownloadManager does nothing.
   */
  public static void addToDownloads(Context context, String path) {
    File file = new File(path);
    if (file.exists()) {
      final String title = file.getName();
      final String description = context.getString(R.string.app_name);
      final String mimeType = "application/pdf";
      final boolean isMediaScannerScannable = false;
      final long length = file.length();
      DownloadManager downloadManager = (DownloadManager)
          context.getSystemService(Context.DOWNLOAD_SERVICE);
      if (downloadManager != null) {
        downloadManager.addCompletedDownload(
            title, description, isMediaScannerScannable, mimeType, path, length, false
        );
      }
    }
  }

  /**
   * Removes one known document extension in any case: "Deck.PPTX" gives "Deck". endsWith checks
   * the full suffix, so "x.docx" skips the ".doc" branch and reaches ".docx". Other extensions are
   * kept.
   */
  public static String stripDocumentExtension(String fileName) {
    if (fileName.toLowerCase().endsWith(".pdf")) {
      int index = fileName.toLowerCase().lastIndexOf(".pdf");
      fileName = fileName.substring(0, index);
    } else if (fileName.toLowerCase().endsWith(".doc")) {
      int index = fileName.toLowerCase().lastIndexOf(".doc");
      fileName = fileName.substring(0, index);
    } else if (fileName.toLowerCase().endsWith(".docx")) {
      int index = fileName.toLowerCase().lastIndexOf(".docx");
      fileName = fileName.substring(0, index);
    } else if (fileName.toLowerCase().endsWith(".ppt")) {
      int index = fileName.toLowerCase().lastIndexOf(".ppt");
      fileName = fileName.substring(0, index);
    } else if (fileName.toLowerCase().endsWith(".pptx")) {
      int index = fileName.toLowerCase().lastIndexOf(".pptx");
      fileName = fileName.substring(0, index);
    } else if (fileName.toLowerCase().endsWith(".xls")) {
      int index = fileName.toLowerCase().lastIndexOf(".xls");
      fileName = fileName.substring(0, index);
    } else if (fileName.toLowerCase().endsWith(".xlsx")) {
      int index = fileName.toLowerCase().lastIndexOf(".xlsx");
      fileName = fileName.substring(0, index);
    } else if (fileName.toLowerCase().endsWith(".rtf")) {
      int index = fileName.toLowerCase().lastIndexOf(".rtf");
      fileName = fileName.substring(0, index);
    }
    return fileName;
  }

  /**
   * Throws when no user is stored, since getCurrentUser can return null.
   */
  public static final String getUserEmail(Context context) {
    return IAnnotateUtils.getCurrentUser(context).getEmail();
  }

  /**
   * Returns path unchanged when it is free. Otherwise it inserts "(n)" before the last extension
   * with the smallest free n: "a/b.pdf" gives "a/b(1).pdf", then "a/b(2).pdf". A name without a
   * dot gets the counter at its end.
   */
  public static String getUniqueCopyPath(String path) {
    if (!new File(path).exists()) return path;

    File file = new File(path);
    File parent = file.getParentFile();
    String fileName = path.substring(path.lastIndexOf('/') + 1);
    String extension = "";
    int index = fileName.lastIndexOf('.');
    if (index >= 0 && index < fileName.length()) {
      extension = fileName.substring(index);
      fileName = fileName.substring(0, index);
    }

    for (int i = 1; ; i++) {
      file = new File(parent, fileName + "(" + i + ")" + extension);
      if (!file.exists()) return file.getPath();
    }
  }

  /**
   * Prefers the stored "user" object. If it is missing, a stored "user_access" object is turned
   * into a User with email, id, token and name, saved as "user" and deleted, so this migration
   * runs once. Returns null when neither file exists.
   */
  public static final User getCurrentUser(Context context) {
    User user = (User) IAnnotateUtils.loadObject(context, "user");
    if (user == null) {
      DebugLog.debug();
      UserAccess userAccess = (UserAccess) IAnnotateUtils.loadObject(context, "user_access");
      if (userAccess != null) {
        user = new User();
        user.setEmail(userAccess.getEmail());
        user.setUserId(userAccess.getUserId());
        user.setAuthToken(userAccess.getAuthToken());
        user.setName(userAccess.getName());
        DebugLog.info();
        IAnnotateUtils.storeObject(context, "user", user);
        DebugLog.debug();
        IAnnotateUtils.deleteAppFile(context, "user_access");
        DebugLog.info();
      }
    }
    return user;
  }

  /**
   * Delegates to createPdfFile: "/x/scan" yields "/x/scan.pdf", which is created empty if it does
   * not exist yet.
   */
  public static String getPdfFilePath(String path) {
    return createPdfFile(path);
  }

  /**
   * Builds Token token="<auth token>", email="<email>" from the stored user, or returns "" when no
   * user is stored.
   */
  public static String getAuthHeader(Context context) {
    final String EMAIL = "email";
    User user = IAnnotateUtils.getCurrentUser(context);
    String authorization = "";
    if (user != null) {
      authorization = "Token token=" + "\"" + user.getAuthToken() + "\"" + ", " +
          EMAIL + "=" + "\"" + user.getEmail() + "\"";
    }
    return authorization;
  }

  /**
   * Title-cases the first non-whitespace character after each whitespace run and lower-cases the
   * rest: "hELLO  wORLD" gives "Hello  World", keeping the double space.
   */
  public static String toTitleCase(String str) {
    if (str == null) return null;
    boolean space = true;
    StringBuilder builder = new StringBuilder(str);
    final int len = builder.length();
    for (int i = 0; i < len; ++i) {
      char c = builder.charAt(i);
      if (space) {
        if (!Character.isWhitespace(c)) {
          builder.setCharAt(i, Character.toTitleCase(c));
          space = false;
        }
      } else if (Character.isWhitespace(c)) {
        space = true;
      } else {
        builder.setCharAt(i, Character.toLowerCase(c));
      }
    }
    return builder.toString();
  }

  /**
   * True only when the installed versionCode equals the stored "invalid_version" preference.
   */
  public static boolean isVersionInvalid(Context context) {
    boolean isVersionInvalid = false;
    final int invalidVersion = AppPreferences.getInstance(context).getInt("invalid_version");
    PackageInfo info = null;
    try {
      info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      DebugLog.warning();
    }
    if (info != null)
      if (info.versionCode == invalidVersion) isVersionInvalid = true;
    return isVersionInvalid;
  }

  /**
   * Rejects null or empty names and any name that contains one of \ / : * ? " < > |.
   */
  public static boolean isValidFileName(String fileName) {
    boolean isValidFileName = false;
    final String specialCharacters = "\\/:*?\"<>|";
    if (!TextUtils.isEmpty(fileName)) {
      isValidFileName = true;
      for (int i = 0; i < specialCharacters.length(); i++) {
        String character = specialCharacters.charAt(i) + "";
        if (fileName.contains(character)) {
          isValidFileName = false;
          break;
        }
      }
    }
    return isValidFileName;
  }

  public static String getEmailPrefix(String email) {
    int index = email.lastIndexOf('@');
    if (index != -1) email = email.substring(0, index);
    return email;
  }

  /**
   * NEW_TASK lets a non-activity context start the screen. CLEAR_TOP removes activities above an
   * existing instance, and EXCLUDE_FROM_RECENTS keeps the task out of the recents list.
   */
  public static void startAppUpgrade(Context context) {
    Intent intent = new Intent(context, AppUpgradeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    context.startActivity(intent);
  }

  /**
   * Each digest byte is masked to 0–255 and zero-padded to two hex digits, so byte 0x0A adds "0a"
   * and the result is 32 lower-case hex characters. The text is encoded with the platform default
   * charset, and "" is returned if MD5 is unavailable.
   */
  private static String md5Hex(String message) {
    String result = "";
    final String MD5 = "MD5";
    MessageDigest md;
    try {
      md = MessageDigest.getInstance(MD5);
      md.update(message.getBytes());
      byte[] bytes = md.digest();
      StringBuffer hexString = new StringBuffer();
      for (int i = 0; i < bytes.length; i++) {
        String hex = Integer.toHexString(0xFF & bytes[i]);
        while (hex.length() < 2) hex = "0" + hex;
        hexString.append(hex);
      }
      result = hexString.toString();
    } catch (NoSuchAlgorithmException e) {
      DebugLog.error();
    }
    return result;
  }

  /**
   * Opens a chooser of apps that handle mailto links, addressed to the support mailbox.
   */
  public static void sendSupportEmail(Context context) {
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    String uriText = "mailto:" + "support@app.example";
    Uri uri = Uri.parse(uriText);
    intent.setData(uri);
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email)));
  }

  /**
   * Appends ".pdf" to the whole file name, so "a.txt" becomes "a.txt.pdf" in the same directory.
   * createNewFile leaves an existing file untouched. The path must have a parent directory.
   */
  private static String createPdfFile(String fileName) {
    File file = new File(fileName);
    String filePath = file.getParentFile().getAbsolutePath();
    DebugLog.debug();
    final String EXT = ".pdf";
    String name = file.getName() + EXT;
    File pdfFile = new File(filePath, name);
    try {
      pdfFile.createNewFile();
    } catch (IOException e) {
      DebugLog.error();
    }
    DebugLog.debug();
    return pdfFile.getAbsolutePath();
  }

  public static void showShapeHint(Context context) {
    String hint = context.getString(R.string.hint_shape);
    showCenteredToast(hint, context);
  }

  public static void showTypewriterHint(Context context) {
    String hint = context.getString(R.string.hint_typewriter);
    showCenteredToast(hint, context);
  }

  /**
   * Per-shape thickness keys that saveToolSettings uses as slot prefixes; the other types give
   * null.
   */
  private static String getThicknessPrefKey(int toolType) {
    String thicknessKey = null;
    switch (toolType) {
      case 103:
      case 1000:
        thicknessKey = "ink thickness";
        break;
      case 104:
        thicknessKey = "zoom ink thickness";
        break;
      case 110:
        thicknessKey = "arrow thickness";
        break;
      case 111:
        thicknessKey = "rect thickness";
        break;
      case 112:
        thicknessKey = "circle thickness";
        break;
    }
    return thicknessKey;
  }

  /**
   * Per-shape alpha keys that saveToolSettings uses as slot prefixes; types 105 to 109 and unknown
   * types give null.
   */
  private static String getAlphaPrefKey(int toolType) {
    String alphaKey = null;
    switch (toolType) {
      case 103:
      case 1000:
        alphaKey = "ink color alpha";
        break;
      case 104:
        alphaKey = "zoom ink color alpha";
        break;
      case 110:
        alphaKey = "arrow alpha";
        break;
      case 111:
        alphaKey = "rect alpha";
        break;
      case 112:
        alphaKey = "circle alpha";
        break;
    }
    return alphaKey;
  }

}
