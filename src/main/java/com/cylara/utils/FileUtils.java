/*
 * File helpers that copy an Android asset or a file into a directory, and that write a JSONObject
 * as bytes. Each copy or write returns true or false instead of throwing IOException, and logs
 * failures under the FileHelper tag. Each one releases its streams through closeQuietly in a
 * finally block, so a failing close never replaces the result.
 */
package com.cylara.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import org.json.JSONObject;

public final class FileUtils {
    public static boolean copyAssetsFile(Context context, String assetPath, String targetDirPath) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // The asset is opened first, so a missing asset fails with IOException before any
            // directory or file is touched.
            inputStream = context.getAssets().open(assetPath);
            File targetDir = new File(targetDirPath);
            if (!targetDir.exists()) {
                targetDir.mkdirs();
                LogFacade.logInfoFormatted("FileHelper", "mkdirs(%s)", targetDir.getAbsolutePath());
            }
            // Only the last path segment of the asset is kept: assetPath fonts/a.ttf with
            // targetDirPath /x gives /x/a.ttf, replacing any file already there. If mkdirs failed,
            // createNewFile throws and the method returns false.
            File targetFile = new File(targetDirPath, new File(assetPath).getName());
            if (targetFile.exists()) {
                targetFile.delete();
                LogFacade.logInfoFormatted("FileHelper", "delete(%s)", targetFile.getAbsolutePath());
            }
            targetFile.createNewFile();
            LogFacade.logInfoFormatted("FileHelper", "createNewFile(%s)", targetFile.getAbsolutePath());
            fileOutputStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[65536];
            while (true) {
                int read = inputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            // Closing here, before returning true, makes an IOException from close count as a
            // failure; the finally block then closes both streams a second time.
            inputStream.close();
            fileOutputStream.close();
            LogFacade.logInfoFormatted("FileHelper", "[copyAssetsFile] %s --> %s", assetPath, targetFile.getAbsolutePath());
            return true;
        } catch (IOException e) {
            LogFacade.logErrorFormatted("FileHelper", "copyAssetsFile(%s) failed. %s", assetPath, e.toString());
            return false;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(fileOutputStream);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogFacade.logError("FileHelper", e.toString());
            }
        }
    }

    // Copies the file into targetDir, keeping its name.
    public static boolean copyFile(File source, File targetDir) {
        // A directory or a missing source gives false without touching targetDir.
        if (!source.isDirectory() && source.exists()) {
            FileChannel outChannel = null;
            FileChannel inChannel = null;
            try {
                if (!targetDir.exists() && !targetDir.mkdirs()) {
                    return false;
                }
                File targetFile = new File(targetDir, source.getName());
                inChannel = new FileInputStream(source).getChannel();
                outChannel = new FileOutputStream(targetFile).getChannel();
                // FileOutputStream truncates any target file of the same name, which is then
                // overwritten; the whole source size is requested in one transferFrom call.
                outChannel.transferFrom(inChannel, 0L, inChannel.size());
                return true;
            } catch (IOException e) {
                LogFacade.logError("FileHelper", e.toString());
                return false;
            } finally {
                closeQuietly(inChannel);
                closeQuietly(outChannel);
            }
        }
        return false;
    }

    public static boolean writeJsonToStream(OutputStream outputStream, JSONObject jsonObject) {
        try {
            try {
                // Writes the compact toString form in the default charset. The finally block
                // closes the stream on success and on failure alike, so the caller gives up the
                // stream and cannot write to it afterwards.
                outputStream.write(jsonObject.toString().getBytes());
                return true;
            } catch (Exception e) {
                LogFacade.logError("FileHelper", e.toString());
                return false;
            }
        } finally {
            closeQuietly(outputStream);
        }
    }

    public static boolean writeJsonToFile(File file, JSONObject jsonObject) {
        try {
            // The new stream passes to writeJsonToStream, which closes it. Only opening can throw
            // here, for example when the parent directory does not exist.
            return writeJsonToStream(new FileOutputStream(file), jsonObject);
        } catch (FileNotFoundException e) {
            LogFacade.logError("FileHelper", e.toString());
            return false;
        }
    }
}
