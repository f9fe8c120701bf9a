package com.selverio.android.common.util;

/**
 * File names for downloaded images.
 */
public class FileNameUtils {

    /**
     * The last path segment of a URL without its query, with characters that a file name cannot
     * hold replaced by "_"; a URL with no usable segment is named by its hash. ".jpg" is added
     * when no extension is left.
     */
    public static String toFileName(String url) {
        String name = url == null ? "" : url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[\\\\/:*?\"<>|\\s]", "_");
        if (name.length() == 0) {
            name = String.valueOf(Math.abs(String.valueOf(url).hashCode()));
        }
        return name.indexOf('.') > 0 ? name : name + ".jpg";
    }
}
