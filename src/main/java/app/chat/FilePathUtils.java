/*
 * Turns a content or document Uri into a file-system path string, or null when none is found.
 * getFilePath picks a route by the Uri's kind. Document Uris are split by provider authority,
 * plain content Uris are queried directly, and anything else falls back to the Uri's own path.
 * Each query goes through queryFilePath, which reads the data column of the first matching row.
 */
package app.chat;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public final class FilePathUtils {

    public static String getFilePath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String path;
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // The id is split at colons and only the first two parts are used; an id with no
                // colon makes parts[1] throw. For example, "primary:Download/a.pdf" becomes the
                // external storage directory plus "/Download/a.pdf".
                String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                String one = parts[0];
                String two = parts[1];

                if ("primary".equalsIgnoreCase(one)) {
                    path = Environment.getExternalStorageDirectory() + "/" + two;
                } else {
                    path = uri.getPath();
                }

            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                String id = DocumentsContract.getDocumentId(uri);

                Uri data = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(id)
                );

                path = queryFilePath(context, data, null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                String one = parts[0];
                String two = parts[1];

                Uri data = null;
                // Only the video, audio and image types map to a media table; any other type
                // leaves data null, so the path is null and no query runs.
                switch (one) {
                    case "video":
                        data = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "audio":
                        data = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        break;
                    case "image":
                        data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        break;
                }

                // The part after the colon is bound to _id, so "image:17" looks up row 17 of the
                // images table.
                path = data != null ? queryFilePath(context, data, "_id=?", new String[]{two}) : null;
            } else {
                path =  uri.getPath();
            }

            return path;

        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Plain content Uris are queried with no filter, so the first row returned decides the
            // path.
            return queryFilePath(context, uri, null, null);
        } else {
            return uri.getPath();
        }
    }

    /**
     * Returns the data column of the first row, or null when the resolver gives no cursor or the
     * cursor has no rows. If the column is absent, getColumnIndexOrThrow throws
     * IllegalArgumentException.
     */
    public static String queryFilePath(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String path = null;
        final String column = MediaStore.Files.FileColumns.DATA;
        String[] projection = { column };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                path = cursor.getString(index);
            }
        } finally {
            // Sits in finally, so the cursor is also closed when reading the column throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }
}
