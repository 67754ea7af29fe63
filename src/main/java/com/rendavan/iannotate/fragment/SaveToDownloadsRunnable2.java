/*
 * Exports the owner's document with its annotations into the public Downloads folder and stores
 * the chosen path on the owner. On KitKat and later it also registers the file with the system
 * downloads.
 */
package com.rendavan.iannotate.fragment;

import android.os.Build;
import android.os.Environment;

import com.rendavan.iannotate.util.IAnnotateUtils;

import java.io.File;

// 保存到下载目录的Runnable
final class SaveToDownloadsRunnable2 implements Runnable {
    private final PdfFragment2 owner;

    SaveToDownloadsRunnable2(PdfFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // 获取公共下载目录
        File downloadsDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        // 如果下载目录不存在，则创建
        if (!downloadsDir.exists()) {
            // Creates the Downloads folder and any missing parents before a path inside it is
            // chosen.
            downloadsDir.mkdirs();
        }
        // 获取导出文件的唯一路径
        owner.downloadedPath = IAnnotateUtils.getUniqueCopyPath(downloadsDir.getPath()
                + File.separator + owner.document.getName() + ".pdf");
        // 导出带注释的PDF
        owner.getBaseActivity();
        IAnnotateUtils.exportPdfWithAnnotations(owner.document, true, owner.downloadedPath);
        // 如果Android版本大于等于KitKat，则添加到下载目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // addToDownloads receives the same path along with the base activity.
            IAnnotateUtils.addToDownloads(owner.getBaseActivity(), owner.downloadedPath);
        }
    }
}
