package com.ixlerel.android.utils.task;

import android.net.Uri;

public class UriUtils {

    public static String uriAsKey(Uri uri) {
        // Percent-encodes the whole URI, including slashes, so the key is usable as a single file
        // name.
        return Uri.encode(uri.toString());
    }
}
