package com.rendavan.iannotate.model;

import java.io.File;
import java.io.Serializable;

/***
 * Provides a common interface for IAnnotate files.
 *
 */
public interface IAnnotateFile extends Serializable{	
	
	/**
	 * Storage-type codes returned by getStorageType. 5 is not assigned, so the values are not
	 * contiguous; code compares against these exact numbers.
	 */
	public static final int STORAGE_TYPE_INTERNAL = 1;
	public static final int STORAGE_TYPE_SDCARD   = 2;
	public static final int STORAGE_TYPE_DROPBOX  = 3;
	public static final int STORAGE_TYPE_GDRIVE   = 4;
	public static final int STORAGE_TYPE_ONE_DRIVE   = 6;
	public static final int STORAGE_TYPE_BOX   = 7;
	
	
	/***
	 * Retrieves the associated file.
	 * @return
	 */
	public File getFile();
	
	
	/***
	 * Returns true if it's a folder.
	 * @return	If true, it's a folder.
	 */
	public boolean isFolder();
	
	
	/***
	 * Returns the name of the file.
	 * @return
	 */
	public String getName();
	
	/***
	 * Returns the type of the file.
	 * @return
	 */
	public String getFileType();
	
	/***
	 * Returns the mime type of the file.
	 * @return
	 */
	public String getMimeType();
	
	/***
	 * Returns if it's selected or not.
	 * @return	If true, it's selected.
	 */
	public boolean isSelected();
	
	/***
	 * Returns page count of the file.
	 * @return
	 */
	public int getPageCount();
	
	/***
	 * Returns the size of the file.
	 * @return	The size of the file.
	 */
	public Long getSize();
	
	/**
	 * CloudFile returns 0 here until setSessionId is called.
	 */
	public int getSessionId();
	
	/***
	 * Sets the file state.
	 * @param isSelected	Whether the file is selected.
	 */
	public void setSelected(boolean isSelected);
	
	/***
	 * Sets the file.
	 * @param file	The file.
	 */
	public void setFile(File file);
	
	/**
	 * In CloudFile this flag is a plain field that starts false.
	 */
	public boolean isErrorOccured();
	
	public void setErrorOccured(boolean isErrorOccured);
	
	/**
	 * CloudRootDirectory returns 0, which matches none of the codes above.
	 */
	public int getStorageType();
	
}
