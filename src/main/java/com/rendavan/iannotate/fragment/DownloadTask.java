/*
 * Exports the selected document with its annotations as a PDF into the public Download folder,
 * creating the folder if needed. The path is made unique from "<name>.pdf" and stored in
 * downloadPath for the completion toast. On API 19 and above the path is also passed to
 * IAnnotateUtils.addToDownloads.
 */
package com.rendavan.iannotate.fragment;

import android.os.Build;
import android.os.Environment;

import com.rendavan.annotation.Document;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.io.File;

final class DownloadTask
    implements Runnable
{
    final DocumentBrowserFragment fragment;

    DownloadTask(DocumentBrowserFragment documentbrowserfragment)
    {
        fragment = documentbrowserfragment;
    }

    @Override
    public final void run()
    {
        File file = Environment.getExternalStoragePublicDirectory("Download");
        if(!file.exists())
            file.mkdirs();
        Document document = fragment.session.findDocument(fragment.selectedDocumentId);
        fragment.downloadPath = IAnnotateUtils.getUniqueCopyPath((new StringBuilder()).append(file.getPath()).append(File.separator).append(document.getName()).append(".pdf").toString());
        fragment.getActivity();
        IAnnotateUtils.exportPdfWithAnnotations(document, true, fragment.downloadPath);
        if(Build.VERSION.SDK_INT >= 19)
            IAnnotateUtils.addToDownloads(fragment.getActivity(), fragment.downloadPath);
    }
}
