/*
 * Describes one export choice for display: which ExportFragment.ExportTypes value it stands for,
 * with a label, a hint and an image as an int.
 */
package com.rendavan.iannotate.model;

import com.rendavan.iannotate.fragment.ExportFragment;

public class ExportType {
    /**
     * Stays null until set; none of the getters supply a default.
     */
    private ExportFragment.ExportTypes exportType;
    private String exportTypeStr;
    private String exportTypeHint;
    /**
     * Stored as an int, as the icon is in Connections, and stays 0 until set.
     */
    private int exportTypeImage;

    public ExportFragment.ExportTypes getExportType() {
        return exportType;
    }

    public void setExportType(ExportFragment.ExportTypes exportType) {
        this.exportType = exportType;
    }

    public String getExportTypeStr() {
        return exportTypeStr;
    }

    public void setExportTypeStr(String exportTypeStr) {
        this.exportTypeStr = exportTypeStr;
    }

    public String getExportTypeHint() {
        return exportTypeHint;
    }

    public void setExportTypeHint(String exportTypeHint) {
        this.exportTypeHint = exportTypeHint;
    }

    public int getExportTypeImage() {
        return exportTypeImage;
    }

    public void setExportTypeImage(int exportTypeImage) {
        this.exportTypeImage = exportTypeImage;
    }

}
