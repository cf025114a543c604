/*
 * Extracts every entry of a zip file into destDir and streams the file contents. Any entry that
 * resolves to a path outside destDir is logged and skipped. It returns true after a full pass and
 * false on any IOException.
 */
package com.rallevel.yzy.utils;

import com.rallevel.yzy.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压 zip，路径落在 destDir 之外的条目不解压
 */
public class ZipFileUtil {

    public static boolean unzip(String zip, String destDir) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            // The canonical form resolves "..", "." and symlinks, so the containment check
            // compares real paths.
            File dest = new File(destDir).getCanonicalFile();
            // The trailing separator stops a sibling such as /data/out2 from matching the prefix
            // /data/out.
            String base = dest.getPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName()).getCanonicalFile();
                // Example: "../x" resolves next to destDir, not inside it, so it is skipped. An
                // entry that resolves to destDir itself is also skipped.
                if (!out.getPath().startsWith(base)) {
                    Logger.e("ZipFileUtil", "refused entry outside destDir: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent directories are created here, because a file entry may come before its
                // directory entry or have none.
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        os.write(buf, 0, len);
                    }
                }
            }
            // Still true when entries were skipped, so skipped entries do not show up in the
            // return value.
            return true;
        } catch (IOException e) {
            Logger.e("ZipFileUtil", "unzip failed: " + e);
            // Files written before the failure stay on disk.
            return false;
        }
    }
}
