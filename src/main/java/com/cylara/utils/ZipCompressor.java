package com.cylara.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs one file into a zip archive under its own name.
 */
public final class ZipCompressor {
    public boolean compress(File src, File zip) {
        try (InputStream in = new FileInputStream(src);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(src.getName()));
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.closeEntry();
            return true;
        } catch (Exception e) {
            LogFacade.logError("ZipCompressor", e.toString());
            return false;
        }
    }
}
