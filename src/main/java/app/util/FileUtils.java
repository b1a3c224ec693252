package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import com.taldedor.player.PlayerApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and content URI helpers.
 */
public abstract class FileUtils {

    /**
     * Copies a file, or a folder with everything in it. Returns false when a folder cannot be
     * created or listed; a failing file copy throws.
     */
    public static boolean copyRecursively(File source, File target) throws IOException {
        // Anything that is not a directory, including a missing source, goes to copyFile, where
        // FileInputStream throws FileNotFoundException for a missing file.
        if (!source.isDirectory()) {
            copyFile(source, target);
            return true;
        }
        // An existing target folder is reused, and files in it with the same names are
        // overwritten.
        if (!target.exists() && !target.mkdirs())
            return false;
        File[] children = source.listFiles();
        if (children == null)
            return false;
        // Stops at the first failing child, and files copied before it stay in place.
        for (File child : children)
            if (!copyRecursively(child, new File(target, child.getName())))
                return false;
        return true;
    }

    public static void copyFile(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0)
                out.write(buffer, 0, count);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it. Returns false if it could not be deleted.
     */
    public static boolean deleteRecursively(File file) {
        // Children go first because File.delete refuses a non-empty folder, and a plain file lists
        // as null.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursively(child);
        // A child that could not be deleted leaves the folder non-empty, so this then returns
        // false.
        return file.delete();
    }

    /**
     * The app's folder on a removable SD card, or null when there is no such card. Only this
     * folder of the card is writable for the app.
     */
    public static String findExternalSdCard() {
        // An unmounted card gives a null entry, which the loop skips.
        File[] dirs = PlayerApp.getAppContext().getExternalFilesDirs(null);
        // The first entry is the primary storage; removable cards come after it.
        for (int i = 1; i < dirs.length; i++)
            if (dirs[i] != null && Environment.isExternalStorageRemovable(dirs[i]))
                return dirs[i].getAbsolutePath();
        return null;
    }

    /**
     * The file name the provider reports for the URI, or its last path segment.
     */
    public static String getDisplayName(Context context, Uri uri) {
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        // The last segment of a content URI may be an id rather than a file name.
        return name != null ? name : uri.getLastPathSegment();
    }

    /**
     * The size in bytes, or -1 when it is not known.
     */
    public static long getFileSize(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return new File(uri.getPath()).length();
        String size = queryColumn(context, uri, OpenableColumns.SIZE);
        // Long.parseLong throws NumberFormatException if the provider's value is not a whole
        // number.
        return size != null ? Long.parseLong(size) : -1;
    }

    /**
     * The path on disk of a file URI, or of a content URI whose provider still reports one in the
     * _data column; null otherwise.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        // Many providers leave _data empty, and then the result is null.
        return queryColumn(context, uri, "_data");
    }

    /**
     * A content URI for a file through the app's FileProvider, or null when the file lies outside
     * the folders it shares.
     */
    public static Uri getUri(Context context, File file) {
        try {
            // The authority is the package name plus ".provider" and must match the provider
            // declared in the manifest.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Whether the storage folder has at least this many bytes free.
     */
    public static boolean hasSpaceFor(long bytes) {
        // getUsableSpace gives 0 for a folder that does not exist, so then only a request of 0
        // bytes passes.
        return PlayerApp.getStorageDir().getUsableSpace() >= bytes;
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        // Providers that do not know the column, or refuse the query, give null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // Only the first row is read, and a SQL NULL gives null rather than the text "null".
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0))
                return cursor.getString(0);
        } catch (RuntimeException e) {
            PlayerApp.logInfo("FILE_UTILS", e.getMessage());
        }
        return null;
    }
}
