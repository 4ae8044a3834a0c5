/*
 * Static helpers with no state of their own. getPath turns a picked audio Uri into a file path,
 * querying the media store through the given Context's content resolver. computeItemWidth reads
 * the display metrics of that Context.
 */
package dj.name.mixer.djnamemixer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FilePathResolver {

    /**
     * Returns the file path behind a picked audio Uri: a file Uri's own path, or the path that the
     * media store holds for a content Uri. The media documents provider names a media store row as
     * "audio:<id>". Null when the media store has no row for it.
     */
    public static String getPath(Context context, Uri uri) {
        // The scheme is compared without regard to case. A file Uri never reaches the content
        // resolver.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String selection = null;
        String[] selectionArgs = null;
        // A media documents id such as "audio:1" splits into "audio" and "1". The query is then
        // redirected to the audio table and filtered by _ID = 1.
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Audio.Media._ID + "=?";
            selectionArgs = new String[]{split[1]};
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // When the cursor has no rows, moveToFirst returns false and the result is null. The
            // finally block closes the cursor on both returns.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The width of one album row: the whole screen width, in pixels.
     */
    public static int computeItemWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
