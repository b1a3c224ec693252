/*
 * Accepts every directory, whatever its name, and any other entry whose file name
 * FileType.isSupportedFile approves.
 */
package app.dialog;

import java.io.File;
import java.io.FileFilter;

import app.shop.FileType;

public class MediaFileFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        return (pathname.isDirectory() || FileType.isSupportedFile(pathname.getName()));
    }
}
