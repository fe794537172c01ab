/*
 * Unpacks a zip archive from disk into a folder, streaming each file entry straight into its own
 * output file and creating directory entries as folders.
 */
package com.dallatro.gse.downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZIP {

    /**
     * Extracts every entry of the archive at zipPath under outPath, making folders as needed.
     */
    public static void UnZipFolder(String zipPath, String outPath) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(outPath, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // File entries can arrive before their folder's entry, or with no folder entry at
                // all, so the parent folders are made here as well.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // The zip stream reads only up to the end of the current entry, so this copies
                    // that one entry's bytes and the loop then moves on.
                    in.transferTo(out);
                }
            }
        }
    }
}
