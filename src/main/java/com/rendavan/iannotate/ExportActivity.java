/*
 * Runs the export screen: onCreate sets exportDir to an "Export/" folder under the app's external
 * files directory and places an ExportFragment, built from the intent extras, in R.id.container.
 * exportFile turns a document into a file in exportDir by export type ordinal: a summary text
 * file, a copy of the original, or a PDF, each named with a minute-resolution timestamp. Once a
 * destination is picked, onStorageChosen hands the export to an ExportUploadTask. closeExport
 * unwinds the fragment back stack one step at a time and finishes the activity once the stack is
 * empty. The CloudAuthHelper created in onCreate serves as the navigator and receives activity
 * results first, so onCreate must run before either is used.
 */
package com.rendavan.iannotate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotate.AnnotationManager;
import com.rendavan.annotation.Document;
import com.rendavan.iannotate.cloud.FileTypes;
import com.rendavan.iannotate.fragment.CallbackFragment;
import com.rendavan.iannotate.fragment.ConnectionFileBrowserFragment;
import com.rendavan.iannotate.fragment.ExportFolderFragment;
import com.rendavan.iannotate.fragment.ExportFragment;
import com.rendavan.iannotate.fragment.ExportFragment.ExportTypes;
import com.rendavan.iannotate.fragment.FileBrowserArgsFragment;
import com.rendavan.iannotate.fragment.NavigatorProvider;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.StorageChoiceListener;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.FileUtils;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.StorageOption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

public class ExportActivity extends PopupActivity implements NavigatorProvider, RefreshListener,
        StorageChoiceListener
{
    static final String TAG2 = ExportActivity.class.getSimpleName();
    /**
     * Created in onCreate with this activity as its listener; getNavigator returns it, and
     * onActivityResult offers it each result first.
     */
    private CloudAuthHelper resultHandler;
    ProgressDialog progressDialog;
    /**
     * Ends in "/" so file names are appended directly; it stays null until onCreate sets it, so
     * the export methods need onCreate to have run.
     */
    private String exportDir;

    /**
     * Writes AnnotationManager.describeAll() to "<name>_Summary_<timestamp>.txt" in exportDir and
     * returns that path; it returns null when the summary is empty or any step throws.
     */
    private String writeSummary(Document document)
    {
        try
        {
            File dir = new File(exportDir);
            // mkdirs also creates missing parents; its result is not checked, so a failure
            // surfaces as an exception from the writes below, which the catch turns into null.
            if (!dir.exists())
            {
                dir.mkdirs();
            }
            String summary = new AnnotationManager(document).describeAll();
            // A null or empty summary writes nothing and falls through to return null.
            if (!TextUtils.isEmpty(summary))
            {
                String writeTo = exportDir
                        + document.getName() + "_Summary_"
                        + timestamp() + ".txt";
                File dest = new File(writeTo);
                // Two exports of the same document within one minute get the same name, so the
                // existing file is reused and overwritten by writeText.
                if (!dest.exists())
                {
                    dest.createNewFile();
                }
                FileUtils.writeText(summary, dest);
                return writeTo;
            }
        }
        catch (Exception e)
        {
            new StringBuilder("Exception while getting summary path [").append(e).append("]");
            DebugLog.error();
        }
        return null;
    }

    /**
     * Deletes the given files once an export has completed.
     */
    static void deleteFiles(List<String> paths)
    {
        // Each path is deleted on its own, so one failure is logged and the loop goes on; an empty
        // list does nothing.
        if (!paths.isEmpty())
        {
            for (String path : paths)
            {
                try
                {
                    // File.delete reports a missing or undeletable file by returning false, which
                    // is only logged.
                    boolean deleted = new File(path).delete();
                    new StringBuilder("##Export deleted ").append(path).append(" ").append(deleted);
                    DebugLog.info();
                }
                catch (Exception e)
                {
                    new StringBuilder("Exception while delete on Export Completion [").append(e).append("]");
                    DebugLog.error();
                }
            }
        }
    }

    /**
     * Copies the document's source file into exportDir and returns the new path. Unlike
     * writeSummary, it signals "no source" or a failed copy with "" rather than null, and
     * exportFile passes either value through.
     */
    private String copyOriginal(Document document)
    {
        String toPath = "";
        File dir = new File(exportDir);
        if (!dir.exists())
        {
            dir.mkdirs();
            DebugLog.debug();
        }
        // Without document.info there is no source path, so the method returns "".
        String fromPath = document.info == null ? null : document.info.file.getPath();
        if (fromPath == null)
        {
            return toPath;
        }
        DebugLog.debug();
        File f = new File(fromPath);
        String extension = "";
        // dotIndex > 0 makes a name that only starts with a dot count as having no extension. For
        // example, "Report.PDF" gives "pdf".
        int dotIndex = f.getName().lastIndexOf('.');
        if (dotIndex > 0)
        {
            extension = f.getName().substring(dotIndex+1).toLowerCase();
        }
        // With no usable extension in the file name, the type is derived from the document's MIME
        // type through FileTypes.
        if (TextUtils.isEmpty(extension))
        {
            extension = FileTypes.getTypeForMimeType(document.getMimeType());
        }
        
        // Gives "<name>_<timestamp>.<extension>" in exportDir, with a timestamp such as
        // yyyyMMdd_HHmm.
        toPath = exportDir +
                 document.getName() + "_" + timestamp() + "." + extension;
        try
        {
            // Both IOException and IOError reset toPath to "", so a failed copy never reports a
            // destination.
            InputStream is = new FileInputStream(fromPath);
            OutputStream os = new FileOutputStream(toPath);
            IAnnotateUtils.copyStream(is, os);
        }
        catch (IOError | IOException e)
        {
            toPath = "";
            DebugLog.logException();
        }
        DebugLog.debug();

        return toPath;
    }

    /**
     * Returns the last segment of the given path, or a default name when there is no path.
     */
    static String getFileName(String path)
    {
        // Returns the text after the last "/", for example "/a/b.pdf" gives "b.pdf". A path
        // without "/" gives lastIndexOf -1, so the whole string comes back.
        return path != null ? path.substring(path.lastIndexOf("/") + 1) : "iAnnotate File ";
    }

    /**
     * Local time to the minute in the "yyyyMMdd_HHmm" pattern, so calls within the same minute
     * return the same string.
     */
    public static String timestamp()
    {
        CharSequence time = DateFormat.format("yyyyMMdd_HHmm", new Date());
        return (String) time;
    }

    /**
     * Exports the document in the selected form and returns the path where it is exported to.
     * @param document - document to export
     * @param type - ordinal of the export type
     * @return the exported file's path, or null if the export failed
     */
    public final String exportFile(final Document document, final int type)
    {
        // type is compared to ExportTypes ordinals. Any value other than ANNOTATION_SUMMARY or
        // ORIGINAL_DOC, including an unknown one, takes the PDF branch.
        String path;
        if (type == ExportTypes.ANNOTATION_SUMMARY.ordinal())
        {
             path = writeSummary(document);
        }
        else if (type == ExportTypes.ORIGINAL_DOC.ordinal())
        {
            path = copyOriginal(document);
        }
        else
        {
            File dir = new File(exportDir);
            if (!dir.exists())
            {
                dir.mkdirs();
            }
            
            String exportName = document.getName() + "_" +
                    timestamp() + ".pdf";
            
            path = exportDir + exportName;
            
            // The flag is true only for ANNOTATED_PDF; every other type reaching this branch
            // passes false.
            boolean exportSuccess = IAnnotateUtils.exportPdfWithAnnotations(document,
                    type == ExportTypes.ANNOTATED_PDF.ordinal(), path); 
            // A failed PDF export returns null, while the ORIGINAL_DOC branch signals failure with
            // "".
            if (!exportSuccess)
            {
                path = null;
            }
        }
        
        return path;
    }

    @Override
    protected final int getPopupColor()
    {
        return 0;
    }

    @Override
    protected final String getPopupTitle()
    {
        return null;
    }

    @Override
    public void finish()
    {
        super.finish();
        // Called after super.finish so the closing transition uses the stay and slide_bottom_up
        // animations.
        this.overridePendingTransition(R.anim.stay, R.anim.slide_bottom_up);
    }

    public void dismissPopup(View view)
    {
        // Requires a ConnectionFileBrowserFragment in the container; any other fragment there
        // makes this cast throw ClassCastException.
        ConnectionFileBrowserFragment fb = (ConnectionFileBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        fb.dismissPopup();
    }

    @Override
    public final CloudAuthHelper getNavigator()
    {
        return resultHandler;
    }

    private ExportFragment exportFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If the superclass onCreate already began finishing, the method returns before any
        // layout, helper or fragment is set up.
        if (isFinishing())
            return;
        setContentView(R.layout.activity_export);
        resultHandler = new CloudAuthHelper(this);
        resultHandler.listener = this;
        
        getActionBar().setDisplayShowHomeEnabled(false);
        
        // The trailing "/" lets writeSummary, copyOriginal and exportFile append file names
        // directly.
        exportDir = getExternalFilesDir(null).getPath() + "/Export/";
        
        // Kept in exportFragment so getExportFragment still returns it to ExportRefresher after
        // other fragments replace it in the container.
        ExportFragment folder = exportFragment = new ExportFragment();
        folder.setArguments(getIntent().getExtras());
        // commitAllowingStateLoss commits even after state has been saved instead of throwing
        // IllegalStateException.
        getSupportFragmentManager().beginTransaction().add(R.id.container, folder).commitAllowingStateLoss();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The auth helper gets the first chance at each result; only results it does not handle
        // reach the superclass.
        boolean handled = resultHandler.handleAuthResult(requestCode, resultCode, data);
        
        if (!handled)
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Assumes the container always holds a CallbackFragment. Only a
        // ConnectionFileBrowserFragment can consume Back through onBackPressed2; otherwise the
        // default handling pops the stack or finishes.
        CallbackFragment topFragment = (CallbackFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        boolean handled = false;
        if (topFragment instanceof ConnectionFileBrowserFragment)
        {
            ConnectionFileBrowserFragment fileFragment = (ConnectionFileBrowserFragment) topFragment;
            handled = fileFragment.onBackPressed2();
        }
        
        if (!handled)
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Handler handler = new Handler();
        // The title update runs 200 ms later through the main thread's queue rather than inside
        // this callback.
        handler.postDelayed(new ExportTitleUpdater(this), 200L);
    }    

    /**
     * The export screen added in onCreate; ExportRefresher refreshes it.
     */
    final ExportFragment getExportFragment()
    {
        return exportFragment;
    }

    public final void closeExport()
    {
        CallbackFragment fb = (CallbackFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        new StringBuilder("CurrentFragment: ").append(fb);
        DebugLog.debug();
        int count = getSupportFragmentManager().getBackStackEntryCount();
        DebugLog.debug();
        // Leaving a cloud browser clears the shared AppState list, search query and storage
        // option, so the next browse does not reuse them.
        if (fb instanceof ConnectionFileBrowserFragment)
        {
            // Reset the shared cloud browsing state
            AppState.getInstance().getCloudFiles(this).clear();
            AppState.getInstance().searchQuery = null;
            AppState.getInstance().setStorageOption(null, this);
        }
        
        // With exactly one back-stack entry and a browser on top, the fragment must also be an
        // ExportFolderFragment or the cast throws. Its exportType goes under "export type" into a
        // new FileBrowserArgsFragment, which replaces it after a pop and is pushed again, so the
        // count stays at 1.
        if (count == 1 && fb instanceof ConnectionFileBrowserFragment)
        {
                int exportType = ((ExportFolderFragment)fb).exportType;
                // Replace this fragment with arg fragment
                FileBrowserArgsFragment argFragment = new FileBrowserArgsFragment();
                Bundle args = new Bundle();
                args.putInt("export type", exportType);
                argFragment.setArguments(args);
                getSupportFragmentManager().popBackStack();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, argFragment).addToBackStack("").commitAllowingStateLoss();
        }
        else if (count > 0)
        {
            // Deeper stacks just pop one level per close.
            getSupportFragmentManager().popBackStack();
        }
        else
        {
            // With no back stack, the activity finishes with RESULT_OK and "keep_parent_activity"
            // set to true.
            Intent intent = new Intent();
            intent.putExtra("keep_parent_activity", true);
            setResult(Activity.RESULT_OK, intent); 
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        MenuItem actionItem = menu.findItem(R.id.action_done);
        LinearLayout layout = (LinearLayout) actionItem.getActionView();
        getSupportFragmentManager().findFragmentById(R.id.container);
        int textColor = getResources().getColor(R.color.black);
        // The text view, if present in the action view, is relabelled, styled in black and wired
        // to ExportCloseListener for clicks.
        TextView textView = (TextView)layout.findViewById(R.id.menu_done_text);
        if(null != textView)
        {
            String text = getString(R.string.modal_actionbar_close);
            textView.setText(text);
            textView.setTypeface(IAnnotateUtils.getAppTypeface(this));
            textView.setTextColor(textColor);
            textView.setOnClickListener(new ExportCloseListener(this));
        }
         
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        // The done item closes through closeExport; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_done)
        {
            closeExport();
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        getSupportFragmentManager().findFragmentById(R.id.container);
        int color = getResources().getColor(R.color.black);
        MenuItem item = menu.findItem(R.id.action_done);
        CharSequence name = item.getTitle();
        SpannableString cs = new SpannableString(name);
        // The span covers 0 to the title's length, so the whole title is drawn in black.
        cs.setSpan(new ForegroundColorSpan(color), 0, name.length(), 0);
        item.setTitle(cs);
        return super.onPrepareOptionsMenu(menu); 
    }
    
    @Override
    public final void onRefresh()
    {
        // The Handler binds to the calling thread's Looper, so onRefresh must be called on a
        // thread that has one; ExportRefresher then runs on a later pass of that loop.
        Handler handler = new Handler();
        handler.post(new ExportRefresher(this));
    }

    /**
     * Gets called when destination directory is selected
     * @param option - selected storage option
     * @param file - destination file
     * @param exportType - export type
     */
    @Override
    public final void onStorageChosen(StorageOption option, CloudFile file, int exportType)
    {
        new StringBuilder("##Export onDestinationSelected type ").append(option.cloudType);
        DebugLog.info();
        DebugLog.debug();
        // An empty Void array is passed as the varargs for execute; the task gets the activity,
        // the export type, the storage option and the chosen destination.
        Void args[] = {};
        new ExportUploadTask(this, exportType, option, file).execute(args);
    }
}
