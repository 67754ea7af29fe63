/*
 * Static lookups between upper-case format tokens such as "DOCX" and their MIME type strings, run
 * in both directions. Each method is an if-else chain of exact, case-sensitive equals checks. Any
 * unmatched value falls back to PDF. The two directions are not exact inverses: getFileType also
 * knows Google Apps types and a generic image case that getMimeType never returns.
 */
package com.rendavan.iannotate.cloud;

public class CloudUtils {

    public static final String MIMETYPE_PDF      = "application/pdf";
    public static final String MIMETYPE_RTF      = "application/rtf";

    public static final String MS_MIMETYPE_DOC      = "application/msword";
    public static final String MS_MIMETYPE_DOCX     = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static final String MS_MIMETYPE_PPT      = "application/vnd.ms-powerpoint";
    public static final String MS_MIMETYPE_PPTX     = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    public static final String MS_MIMETYPE_XLS      = "application/vnd.ms-excel";
    public static final String MS_MIMETYPE_XLSX     = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    /**
     * Matched as a substring in getFileType, not as a full MIME type, so any type containing
     * "image" can hit it.
     */
    public static final String MIMETYPE_IMAGE    = "image";
    public static final String MIMETYPE_GIF      = "image/gif";
    public static final String MIMETYPE_TIF      = "image/tiff";
    public static final String MIMETYPE_PNG      = "image/png";
    public static final String MIMETYPE_JPG      = "image/jpeg";
    public static final String MIMETYPE_BMP      = "image/bmp";

    /**
     * Only the exact upper-case tokens tested here match. Anything else falls to PDF, including
     * null, lower-case input such as "pdf", and tokens like "JPEG" that fileFormats accepts. The
     * equals calls use the literal as receiver, so null input is safe.
     */
    public static String getMimeType(String fileFormat){

        if ("PDF".equals(fileFormat)){
            return MIMETYPE_PDF;
        } else if ("DOCX".equals(fileFormat)){
            return MS_MIMETYPE_DOCX;
        } else if ("XLSX".equals(fileFormat)){
            return MS_MIMETYPE_XLSX;
        }else if ("PPTX".equals(fileFormat)){
            return MS_MIMETYPE_PPTX;
        } else if ("DOC".equals(fileFormat)){
            return MS_MIMETYPE_DOC;
        } else if ("PPT".equals(fileFormat)){
            return MS_MIMETYPE_PPT;
        } else if ("XLS".equals(fileFormat)){
            return MS_MIMETYPE_XLS;
        } else if ("RTF".equals(fileFormat)){
            return MIMETYPE_RTF;
        } else if ("GIF".equals(fileFormat)){
            return MIMETYPE_GIF;
        } else if ("TIFF".equals(fileFormat)){
            return MIMETYPE_TIF;
        } else if ("PNG".equals(fileFormat)){
            return MIMETYPE_PNG;
        } else if ("JPG".equals(fileFormat)){
            return MIMETYPE_JPG;
        } else if ("BMP".equals(fileFormat)){
            return MIMETYPE_BMP;
        } else {
            // Default branch: an unknown or null format is treated as a PDF document.
            return MIMETYPE_PDF;
        }
    }

    /**
     * Reverse lookup from MIME type to format token. Besides the constants above, the three Google
     * Apps types map to GDOC, GSHEET and GSLIDE, which getMimeType cannot turn back into MIME
     * types.
     */
    public static String getFileType(String mimeType){

        if (MIMETYPE_PDF.equals(mimeType)){
            return "PDF";
        } else if (MS_MIMETYPE_DOCX.equals(mimeType)){
            return "DOCX";
        } else if (MS_MIMETYPE_XLSX.equals(mimeType)){
            return "XLSX";
        }else if (MS_MIMETYPE_PPTX.equals(mimeType)){
            return "PPTX";
        } else if (MS_MIMETYPE_DOC.equals(mimeType)){
            return "DOC";
        } else if (MS_MIMETYPE_PPT.equals(mimeType)){
            return "PPT";
        } else if (MS_MIMETYPE_XLS.equals(mimeType)){
            return "XLS";
        } else if (MIMETYPE_RTF.equals(mimeType)){
            return "RTF";
        }  else if ("application/vnd.google-apps.document".equals(mimeType)){
            return "GDOC";
        } else if ("application/vnd.google-apps.spreadsheet".equals(mimeType)){
            return "GSHEET";
        } else if ("application/vnd.google-apps.presentation".equals(mimeType)){
            return "GSLIDE";

        } else if (MIMETYPE_BMP.equals(mimeType)){
            return "BMP";
        } else if (MIMETYPE_GIF.equals(mimeType)){
            return "GIF";
        } else if (MIMETYPE_JPG.equals(mimeType)){
            return "JPG";
        } else if (MIMETYPE_PNG.equals(mimeType)){
            return "PNG";
        } else if (MIMETYPE_TIF.equals(mimeType)){
            return "TIFF";
        } else if (mimeType != null && mimeType.contains(MIMETYPE_IMAGE)){
            return "IMG";
        }  else {
            // Null and any other unrecognised type default to "PDF".
            return "PDF";
        }
    }
}
