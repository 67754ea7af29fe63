/*
 * Holds app-wide state in one lazily created instance: the local PDF list, the menu lists for the
 * normal, day and night reading modes, cloud folder listings, storage choices, a queue of files
 * requested for download, and the current annotation session data. Storage option and cloud folder
 * list are each kept in two copies, one for ExportActivity and one for every other activity, and
 * the Activity argument picks which copy is read or written. Most setters replace the stored
 * reference, so a list passed in stays shared with the caller; setPdfList instead copies the
 * elements into the existing list.
 */
package com.rendavan.iannotate.model;

import android.app.Activity;

import com.rendavan.annotate.AnnotationManager;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.ExportActivity;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.MuPDFReflowView;
import com.rendavan.iannotate.util.StorageOption;
import com.rendavan.iannotate.view.MenuIconView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class Model {
    private static final String TAG = Model.class.getSimpleName();

    public String fileName;

    /**
     * Created on the first getInstance call and never reset by this class.
     */
    private static Model instance;
    /**
     * Public and also reachable through the getter and setter, so either path changes the same
     * flag.
     */
    public boolean fullScreenMode;

    public boolean isFullScreenMode() {
        return fullScreenMode;
    }

    public void setFullScreenMode(boolean fullScreenMode) {
        this.fullScreenMode = fullScreenMode;
    }


    /**
     * Stays the same list object for the life of the instance: setPdfList, addPDFFile and
     * removePDFFile change its contents, never the reference.
     */
    private ArrayList<File> pdfList = new ArrayList<>();
    private ArrayList<IAMenuItem> menuList = new ArrayList<>();
    private ArrayList<IAMenuItem> dayModeMenuList = new ArrayList<>();
    /**
     * Returned by getMenuList whenever viewMode is set to any value other than DAY.
     */
    private ArrayList<IAMenuItem> nightModeMenuList = new ArrayList<>();
    private ArrayList<IAMenuItem> contextualMenuList = new ArrayList<>();
    private ArrayList<MenuIconView> menuIconViewList = new ArrayList<MenuIconView>();
    private ArrayList<MenuIconView> tabletPropertyMenuList = new ArrayList<MenuIconView>();
    /**
     * LinkedHashMap keeps the keys in insertion order.
     */
    private LinkedHashMap<String, IAnnotateFile> dropBoxFileMap = new LinkedHashMap<String, IAnnotateFile>();
    private ArrayList<String> dropboxNamesList = new ArrayList<String>();

    private ArrayList<MenuIconView> eraseMenuIconList = new ArrayList<MenuIconView>();
    private ArrayList<CloudFile> cloudFolderList = new ArrayList<CloudFile>();
    private ArrayList<CloudFile> exportFolderList = new ArrayList<CloudFile>();
    private String currentCloudPath;
    private StorageOption storageOption;
    private StorageOption exportStorageOption;
    /**
     * First-in, first-out queue: setiAnnotateFile appends to the end and getiAnnotateFile removes
     * from the front.
     */
    private ArrayList<IAnnotateFile> downloadRequestedFiles = new ArrayList<IAnnotateFile>();
    /**
     * When null, getMenuList returns the base menuList.
     */
    private MuPDFReflowView.ReflowViewMode viewMode;
    private boolean ignoreAction;
    private boolean refreshGoogleDrive;

    private ArrayList<DocumentAnnotations> sessions = new ArrayList<DocumentAnnotations>();
    private Annotation notesAnnotation;
    private AnnotationManager annotationSource;

    /**
     * Chooses the list by reading mode: a null viewMode gives menuList, DAY gives dayModeMenuList,
     * and any other value gives nightModeMenuList.
     */
    public ArrayList<IAMenuItem> getMenuList() {
        if (viewMode == null)
            return menuList;
        return viewMode == MuPDFReflowView.ReflowViewMode.DAY ? dayModeMenuList : nightModeMenuList;
    }

    public void setMenuList(ArrayList<IAMenuItem> menuList) {
        this.menuList = menuList;
    }

    public void setDayModeMenuList(ArrayList<IAMenuItem> dayModeMenuList) {
        this.dayModeMenuList = dayModeMenuList;
    }

    public void setNightModeMenuList(ArrayList<IAMenuItem> nightModeMenuList) {
        this.nightModeMenuList = nightModeMenuList;
    }

    public ArrayList<IAMenuItem> getContextualMenuList() {
        return contextualMenuList;
    }

    public void setContextualMenuList(ArrayList<IAMenuItem> menuList) {
        this.contextualMenuList = menuList;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance;
     * every later call returns the same object.
     */
    public static synchronized Model getInstance() {
        if (instance == null) {
            instance = new Model();
        }
        return instance;
    }

    /**
     * Clears and refills the existing list instead of replacing it, so references already handed
     * out by getPdfList see the new contents. Passing in the list returned by getPdfList empties
     * it, because clear runs before addAll.
     */
    public void setPdfList(ArrayList<File> pdfList) {
        this.pdfList.clear();
        this.pdfList.addAll(pdfList);
    }


    /**
     * Re-sorts the whole list by lower-cased file name after each add, so case is ignored: adding
     * "b.pdf" to a list holding "A.pdf" and "c.pdf" gives A.pdf, b.pdf, c.pdf. Only names are
     * compared, not folders.
     */
    public void addPDFFile(File file) {
        pdfList.add(file);
        Collections.sort(pdfList, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
            }
        });
    }

    /**
     * Matches on the end of the absolute path, so either a bare file name or a trailing part of
     * the path works; only the first match is removed. When nothing matches, remove is called with
     * null and no File is removed.
     */
    public void removePDFFile(String filepath) {
        File fileToRemove = null;
        for (File file : pdfList) {
            if (file.getAbsolutePath().endsWith(filepath)) {
                fileToRemove = file;
                break;
            }
        }
        pdfList.remove(fileToRemove);
    }


    public ArrayList<File> getPdfList() {
        return pdfList;
    }

    public ArrayList<MenuIconView> getMenuIconViewList() {
        return menuIconViewList;
    }

    public void setMenuIconViewList(
            ArrayList<MenuIconView> menuIconViewList) {
        this.menuIconViewList = menuIconViewList;
    }

    public ArrayList<MenuIconView> getEraseMenuIconList() {
        return eraseMenuIconList;
    }

    public void setEraseMenuIconList(
            ArrayList<MenuIconView> eraseMenuIconList) {
        this.eraseMenuIconList = eraseMenuIconList;
    }

    public ArrayList<MenuIconView> getTabletPropertyMenuList() {
        return tabletPropertyMenuList;
    }

    public void setTabletPropertyMenuList(
            ArrayList<MenuIconView> tabletPropertyMenuList) {
        this.tabletPropertyMenuList = tabletPropertyMenuList;
    }

    /**
     * Checks only the base menuList, whatever viewMode is set to.
     */
    public boolean isMenuEmpty() {
        return menuList == null || menuList.size() == 0;
    }

    public LinkedHashMap<String, IAnnotateFile> getDropBoxFileMap() {
        return dropBoxFileMap;
    }

    public void setDropBoxFileMap(LinkedHashMap<String, IAnnotateFile> dropBoxFileMap) {
        this.dropBoxFileMap = dropBoxFileMap;
    }

    public ArrayList<String> getDropboxNamesList() {
        return dropboxNamesList;
    }

    public void setDropboxNamesList(ArrayList<String> dropboxNamesList) {
        this.dropboxNamesList = dropboxNamesList;
    }

    public String getCurrentCloudPath() {
        return currentCloudPath;
    }

    public void setCurrentCloudPath(String currentCloudPath) {
        this.currentCloudPath = currentCloudPath;
    }

    /**
     * ExportActivity, or any subclass of it, gets exportStorageOption; every other activity gets
     * storageOption.
     */
    public StorageOption getStorageOption(Activity activity) {
        return activity instanceof ExportActivity ? exportStorageOption : storageOption;
    }

    public void setStorageOption(StorageOption storageOption, Activity activity) {
        if (activity instanceof ExportActivity) {
            this.exportStorageOption = storageOption;
        } else
            this.storageOption = storageOption;
    }

    /**
     * Clears both copies, so getStorageOption returns null for any activity until a setter runs
     * again.
     */
    public void resetStorageOptions() {
        this.exportStorageOption = null;
        this.storageOption = null;
    }

    /**
     * Removes and returns the oldest queued file, or null when the queue is empty. Each call
     * consumes one entry, so calling it only to look at the next file takes that file off the
     * queue.
     */
    public IAnnotateFile getiAnnotateFile() {
        return downloadRequestedFiles.size() > 0 ? downloadRequestedFiles.remove(0) : null;
    }

    public void setiAnnotateFile(IAnnotateFile iAnnotateFile) {
        downloadRequestedFiles.add(iAnnotateFile);
    }

    /**
     * Uses the same ExportActivity test as getStorageOption to choose between the two folder
     * lists.
     */
    public ArrayList<CloudFile> getCloudFolderList(Activity activity) {
        return activity instanceof ExportActivity ? exportFolderList : cloudFolderList;
    }

    public void clearDownloadRequestedFiles() {
        downloadRequestedFiles.clear();
    }

    public void setCloudFolderList(ArrayList<CloudFile> cloudFolderList, Activity activity) {
        if (activity instanceof ExportActivity)
            this.exportFolderList = cloudFolderList;
        else
            this.cloudFolderList = cloudFolderList;
    }

    /**
     * Appends to whichever list the activity selects; after setCloudFolderList, that is the
     * caller's own list object.
     */
    public void addCloudFolder(CloudFile cloudFile, Activity activity) {
        if (activity instanceof ExportActivity)
            exportFolderList.add(cloudFile);
        else
            cloudFolderList.add(cloudFile);
    }

    /**
     * Empties both lists in place, and because setCloudFolderList stores the caller's list, any
     * list passed in earlier is emptied too.
     */
    public void clearCloudFolders() {
        cloudFolderList.clear();
        exportFolderList.clear();
    }

    /**
     * Returns the non-export list without an Activity check.
     */
    public ArrayList<CloudFile> getCloudFolderListForDownload() {
        return cloudFolderList;
    }

    public MuPDFReflowView.ReflowViewMode getViewMode() {
        return viewMode;
    }

    public void setReflowViewMode(MuPDFReflowView.ReflowViewMode viewMode) {
        this.viewMode = viewMode;
    }

    public void setIgnoreAction(boolean ignoreAction) {
        this.ignoreAction = ignoreAction;
    }

    public boolean isIgnoreAction() {
        return ignoreAction;
    }

    public boolean isRefreshGoogleDrive() {
        return refreshGoogleDrive;
    }

    public void setRefreshGoogleDrive(boolean refreshGoogleDrive) {
        this.refreshGoogleDrive = refreshGoogleDrive;
    }

    public void setSessions(ArrayList<DocumentAnnotations> sessions) {
        this.sessions = sessions;
    }

    public ArrayList<DocumentAnnotations> getSessions() {
        return sessions;
    }

    public Annotation getNotesAnnotation() {
        return notesAnnotation;
    }

    public void setNotesAnnotation(Annotation notesAnnotation) {
        this.notesAnnotation = notesAnnotation;
    }

    public AnnotationManager getAnnotationSource() {
        return annotationSource;
    }

    public void setAnnotationSource(AnnotationManager annotationSource) {
        this.annotationSource = annotationSource;
    }

    private IAnnotateFile sessionFile;
    private String remoteId;


    public IAnnotateFile getSessionFile() {
        return sessionFile;
    }

    public void setSessionFile(IAnnotateFile sessionFile) {
        this.sessionFile = sessionFile;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }


    private DocumentAnnotations newSession;


    public StorageOption getExportStorageOption() {
        return exportStorageOption;
    }

    /**
     * Writes the same field that setStorageOption sets for an ExportActivity, without needing an
     * Activity.
     */
    public void setExportStorageOption(StorageOption exportStorageOption) {
        this.exportStorageOption = exportStorageOption;
    }

}
