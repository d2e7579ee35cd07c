// Stand-in for part of the Xiaomi push SDK's commonutils (not available here): the filter that
// a.a(ZipOutputStream, ...) lists a folder's hidden image files with (a.a holds the image extensions).
package com.xiaomi.channel.commonutils.file;

import java.io.File;
import java.io.FileFilter;

class b implements FileFilter {

    @Override
    public boolean accept(File file) {
        String name = file.getName().toLowerCase();
        if (!name.startsWith(".") || !file.isFile()) {
            return false;
        }
        for (String ext : a.a) {
            if (name.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }
}
