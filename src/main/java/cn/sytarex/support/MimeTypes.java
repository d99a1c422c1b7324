/*
 * Looks up a MIME type by lower-casing the extension and checking the static table, falling back
 * to the platform only for extensions the table lacks; the table is filled once when the class
 * loads and only read afterwards.
 */
package cn.sytarex.support;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;

/**
 * Maps file extensions (without the dot) to MIME types. Common types are in a table; others are
 * asked of the platform's MimeTypeMap.
 */
public class MimeTypes {
    /**
     * Keys are lower-case and dot-less, matching how getMimeTypeFromExtension normalises its
     * argument; an entry with capitals or a dot would never be found.
     */
    private static final HashMap<String, String> TYPES = new HashMap<String, String>();

    static {
        // The table is checked before MimeTypeMap, so these types stay fixed whatever the platform
        // reports.
        TYPES.put("txt", "text/plain");
        TYPES.put("htm", "text/html");
        TYPES.put("html", "text/html");
        TYPES.put("xml", "text/xml");
        TYPES.put("css", "text/css");
        TYPES.put("js", "application/javascript");
        TYPES.put("json", "application/json");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("gif", "image/gif");
        TYPES.put("bmp", "image/bmp");
        TYPES.put("webp", "image/webp");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("wav", "audio/x-wav");
        TYPES.put("amr", "audio/amr");
        TYPES.put("aac", "audio/aac");
        TYPES.put("m4a", "audio/mp4");
        TYPES.put("ogg", "audio/ogg");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("3gp", "video/3gpp");
        TYPES.put("avi", "video/x-msvideo");
        TYPES.put("mkv", "video/x-matroska");
        TYPES.put("pdf", "application/pdf");
        TYPES.put("doc", "application/msword");
        TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        TYPES.put("xls", "application/vnd.ms-excel");
        TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        TYPES.put("ppt", "application/vnd.ms-powerpoint");
        TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        TYPES.put("zip", "application/zip");
        TYPES.put("apk", "application/vnd.android.package-archive");
    }

    /**
     * The MIME type for the extension, ignoring case, or null when it is empty or unknown.
     */
    public static String getMimeTypeFromExtension(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        // Locale.US makes the result locale independent; in a Turkish locale "GIF" would
        // lower-case to "gıf" and miss the table.
        String ext = extension.toLowerCase(Locale.US);
        String type = TYPES.get(ext);
        if (type == null) {
            // Example: "MP4" becomes "mp4" and the table answers; "rar" is not in it, so the
            // platform is asked and may also return null.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type;
    }
}
