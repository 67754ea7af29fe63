/*
 * Maps between short document type codes such as PDF or DOCX, MIME types and display colours for
 * cloud file lists. getTypeForMimeType and getMimeType are near inverses, and both fall back to
 * PDF for anything they do not know. The generic IMG code has no MIME type of its own, so
 * image/webp becomes IMG and then application/pdf.
 */
package com.rendavan.iannotate.cloud;

import android.content.Context;

import com.rendavan.android.iannotate.R;

public final class FileTypes {

    /**
     * The switch on a String throws NullPointerException for a null type. Codes not listed,
     * including JPEG, TIF and JFIF from the supported extension list, fall to the default and get
     * the same red as PDF.
     */
    public static int getColorForType(Context context, String type) {
        int color;
        switch (type) {
            case "PDF":
                color = context.getResources().getColor(R.color.red);
                break;
            case "DOCX":
            case "DOC":
            case "GDOC":
                color = context.getResources().getColor(R.color.blue);
                break;
            case "PPT":
            case "PPTX":
            case "GSLIDES":
                color = context.getResources().getColor(R.color.orange);
                break;
            case "XLS":
            case "XLSX":
            case "GSHEET":
                color = context.getResources().getColor(R.color.green);
                break;
            case "RTF":
                color = context.getResources().getColor(R.color.gray_active);
                break;
            // IMG is the code getTypeForMimeType gives for image types it does not name.
            case "IMG":
            case "JPG":
            case "PNG":
            case "TIFF":
            case "BMP":
            case "GIF":
                color = context.getResources().getColor(R.color.purple);
                break;
            default:
                color = context.getResources().getColor(R.color.red);
                break;
        }
        return color;
    }

    public static String getTypeForMimeType(String mimeType) {
        String type;
        // equals is called on the constant, so a null mimeType passes through the checks without
        // throwing and ends up as PDF.
        if ("application/pdf".equals(mimeType)) {
            type = "PDF";
        } else if ("application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mimeType)) {
            type = "DOCX";
        } else if ("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mimeType)) {
            type = "XLSX";
        } else if ("application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mimeType)) {
            type = "PPTX";
        } else if ("application/msword".equals(mimeType)) {
            type = "DOC";
        } else if ("application/vnd.ms-powerpoint".equals(mimeType)) {
            type = "PPT";
        } else if ("application/vnd.ms-excel".equals(mimeType)) {
            type = "XLS";
        } else if ("application/rtf".equals(mimeType)) {
            type = "RTF";
        } else if ("application/vnd.google-apps.document".equals(mimeType)) {
            type = "GDOC";
        } else if ("application/vnd.google-apps.spreadsheet".equals(mimeType)) {
            type = "GSHEET";
        } else if ("application/vnd.google-apps.presentation".equals(mimeType)) {
            type = "GSLIDES";
        } else if ("image/bmp".equals(mimeType)) {
            type = "BMP";
        } else if ("image/gif".equals(mimeType)) {
            type = "GIF";
        } else if ("image/jpeg".equals(mimeType)) {
            type = "JPG";
        } else if ("image/png".equals(mimeType)) {
            type = "PNG";
        } else if ("image/tiff".equals(mimeType)) {
            type = "TIFF";
        } else if (mimeType != null && mimeType.contains("image")) {
            type = "IMG";
        } else {
            type = "PDF";
        }
        return type;
    }

    /**
     * Matches the code exactly and case-sensitively, so lower-case pdf, IMG and null all map to
     * application/pdf.
     */
    public static String getMimeType(String type) {
        String mimeType;
        if ("PDF".equals(type)) {
            mimeType = "application/pdf";
        } else if ("DOCX".equals(type)) {
            mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if ("XLSX".equals(type)) {
            mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        } else if ("PPTX".equals(type)) {
            mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        } else if ("DOC".equals(type)) {
            mimeType = "application/msword";
        } else if ("PPT".equals(type)) {
            mimeType = "application/vnd.ms-powerpoint";
        } else if ("XLS".equals(type)) {
            mimeType = "application/vnd.ms-excel";
        } else if ("RTF".equals(type)) {
            mimeType = "application/rtf";
        } else if ("GIF".equals(type)) {
            mimeType = "image/gif";
        } else if ("TIFF".equals(type)) {
            mimeType = "image/tiff";
        } else if ("PNG".equals(type)) {
            mimeType = "image/png";
        } else if ("JPG".equals(type)) {
            mimeType = "image/jpeg";
        } else if ("BMP".equals(type)) {
            mimeType = "image/bmp";
        } else if ("GDOC".equals(type)) {
            mimeType = "application/vnd.google-apps.document";
        } else if ("GSHEET".equals(type)) {
            mimeType = "application/vnd.google-apps.spreadsheet";
        } else if ("GSLIDES".equals(type)) {
            mimeType = "application/vnd.google-apps.presentation";
        } else {
            mimeType = "application/pdf";
        }
        return mimeType;
    }

}
