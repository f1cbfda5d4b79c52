/*
 * Extracts ZIP archives either from an in-memory stream or from a file on disk. The two
 * stream-based methods share one ByteArrayOutputStream owned by the instance, and close releases
 * it. unzipSite uses that stream as a per-entry buffer and resets it after each file, while the
 * in-memory unzip fills it and hands it back, so calls on one instance must not overlap. Both
 * directory extractors skip entries whose resolved path falls outside the target directory.
 */
package com.solroren.sw.module.global.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.utils.Charsets;

public class ZIPUtil {

    private static final int BUFFER_SIZE = 8196;
    private ByteArrayOutputStream outStream;

    public ZIPUtil() {
        outStream = new ByteArrayOutputStream();
    }

    public void close() throws Exception {
        outStream.close();
    }

    /**
     * Clears the destination folder and extracts the archive into it, decoding entry names as
     * ISO-8859-1. It returns index.html if present, else the first file whose name contains .html,
     * else the last file entry extracted, or null if the archive has no file entries.
     */
    public File unzipSite(ByteArrayInputStream _input, String _dest)
    {
        byte[] buffer = new byte[BUFFER_SIZE];

        try (ZipArchiveInputStream zis = new ZipArchiveInputStream(_input, StandardCharsets.ISO_8859_1.displayName())) {
            File destDir = new File(_dest);
            File outFileAfterUnzip = null;
            File index = null;
            deleteFromFolder(destDir);
            destDir.mkdirs();

            while (true) {
                ZipArchiveEntry fileUnzip = (ZipArchiveEntry) zis.getNextEntry();
                if (fileUnzip != null) {
                    if (!isInsideDirectory(destDir, new File(destDir + "/" + fileUnzip.getName()))) {
                        continue;
                    }
                    if (fileUnzip.isDirectory()) {
                        new File(destDir + "/" + fileUnzip.getName()).mkdirs();
                        continue;
                    }
                    int count;
                    // The whole entry is buffered in memory first and only then written to disk.
                    while ((count = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        outStream.write(buffer, 0, count);
                    }
                    outFileAfterUnzip = new File(destDir + "/" + fileUnzip.getName());
                    outFileAfterUnzip.getParentFile().mkdirs();
                    outFileAfterUnzip.createNewFile();
                    if (outFileAfterUnzip.isFile()) {
                        try (FileOutputStream output = new FileOutputStream(outFileAfterUnzip)) {
                            outStream.writeTo(output);
                            if (outFileAfterUnzip.getName().equals("index.html"))
                                index = outFileAfterUnzip;
                            else if (index == null && outFileAfterUnzip.getName().contains(".html"))
                                index = outFileAfterUnzip;
                        }
                    }
                    // Without this reset, each later file would also contain the bytes of every
                    // earlier entry.
                    outStream.reset();
                } else {
                    break;
                }
            }
            return index != null ? index : outFileAfterUnzip;
        } catch (IOException e) {
            e.printStackTrace();
            // IO failures are printed, then rethrown unchecked with the destination in the
            // message.
            throw new IllegalStateException("Unzipping in " + _dest + " is failed " , e);
        }
    }

    /**
     * Deletes children depth first so each subfolder is empty before its own delete. The folder
     * itself is kept, and a missing folder does nothing because listFiles returns null.
     */
    private static void deleteFromFolder(File _path) {
        if (_path.listFiles() != null) {
            for (File f : _path.listFiles()) {
                if (f.isDirectory()) {
                    deleteFromFolder(f);
                }
                f.delete();
            }
        }
    }

    // Guards against archive entries whose names point outside the target directory
    private static boolean isInsideDirectory(File _dir, File _file) throws IOException {
        // Canonical paths resolve .. segments, and the trailing separator stops a sibling with a
        // shared prefix from passing: with dir /data/site, /data/site2/a.html fails while
        // /data/site/a.html passes.
        String dirPath = _dir.getCanonicalPath() + File.separator;
        return _file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Reads only the first entry, decoding names as UTF-8, and appends its bytes to the shared
     * buffer without resetting it, so a second call returns the earlier content followed by the
     * new content. IO errors are printed, and whatever was read so far is returned.
     */
    public ByteArrayOutputStream unzip(ByteArrayInputStream _input)
    {
        byte[] buffer = new byte[BUFFER_SIZE];
        ZipArchiveInputStream zis = new ZipArchiveInputStream(_input, Charsets.UTF_8.displayName());
        try {
            if (zis.getNextEntry() != null) {
                int count;
                while ((count = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    outStream.write(buffer, 0, count);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                zis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return outStream;
    }

    /**
     * Unlike unzipSite, this keeps existing files in the destination, passes IO errors to the
     * caller, and returns true whenever it finishes.
     */
    public boolean unzip(File zipFile, File destDirectory) throws IOException {

        FileInputStream fis = new FileInputStream(zipFile);
        try (ZipInputStream zin = new ZipInputStream(fis))
        {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {

                if (!isInsideDirectory(destDirectory, new File(destDirectory + File.separator + entry.getName()))) {
                    continue;
                }

                if (entry.isDirectory()) {
                    String filePath = destDirectory + File.separator + entry.getName();
                    File dir = new File(filePath);
                    if (!dir.isDirectory()) {
                        dir.mkdirs();
                    }
                } else {
                    String filePath = destDirectory + File.separator + entry.getName();
                    new File(filePath).getParentFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(filePath)) {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = zin.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                    }
                    zin.closeEntry();
                }
            }
        }
        return true;
    }
}
