/*
 * Accepts only file names ending in ".temp" (case-sensitive), for listing temporary files in a
 * directory.
 */
package com.ixvinor.util.file;

import java.io.File;
import java.io.FilenameFilter;

class TempFilesFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String filename) {
        if (filename.endsWith(".temp")) {
            return true;
        } else {
            return false;
        }
    }

}
