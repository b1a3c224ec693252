/*
 * Static file helpers that add no logic: reading text, writing text and copying a file each pass
 * every argument unchanged to a static method of another class and give back whatever it returns.
 */
package app.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public abstract class FileIoKt extends FileUtilsKt {
    public static String readText(File file, Charset charset, int mask, Object unused) throws IOException {
        return BaseDialog.readText(file, charset, mask, unused);
    }

    public static void writeText(File file, String text, Charset charset, int mask, Object unused) throws IOException {
        BaseDialog.writeText(file, text, charset, mask, unused);
    }

    public static File copyTo(File source, File target, boolean overwrite, int bufferSize, int mask, Object unused) throws IOException {
        return FileUtilsKt.copyTo(source, target, overwrite, bufferSize, mask, unused);
    }
}
