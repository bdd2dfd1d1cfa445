package ixdevia.ixdevia.ixdevia;

import android.os.SystemClock;
import android.text.TextUtils;

import com.cylara.utils.FileUtils;
import com.cylara.utils.CryptoUtils;
import com.cylara.utils.LogFacade;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

final class FileReceiver {

    private final File file;
    private final File baseDir;
    private final TransferCallback callback;
    private final long reportInterval;
    private long lastUpdateTime, nextReportTime, bytesSinceReport;
    private RandomAccessFile output;

    FileReceiver(TransferCallback callback, TransferPacket packet, File cacheDir, long reportInterval) {
        this.callback = callback;
        this.file = new File(cacheDir, packet.filePath);
        this.baseDir = cacheDir;
        this.reportInterval = reportInterval;
    }

    private void checkPath() throws IOException {
        File base = baseDir != null ? baseDir : new File("");
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("invalid file path: " + file.getPath());
        }
    }

    private void verifyMd5(TransferPacket packet) throws JSONException {
        if (!TextUtils.isEmpty(packet.extra)) {
            JSONObject extra = new JSONObject(packet.extra);
            String fileMd5 = extra.optString("fileMd5");
            if (!TextUtils.isEmpty(fileMd5)) {
                String md5 = CryptoUtils.fileMd5(file);
                if (!md5.equals(fileMd5)) {
                    LogFacade.logInfo("FileReceiver", "md5: " + fileMd5 + ", " + md5);
                    file.delete();
                    throw new RuntimeException("@fileMd5 is not matched");
                }
            }
        }
    }

    private long updateElapsed(long now) {
        long result = now - lastUpdateTime;
        lastUpdateTime = now;
        nextReportTime = now + reportInterval;
        return result;
    }

    void closeFile() {
        if (output != null) {
            FileUtils.closeQuietly(output);
            output = null;
        }
    }

    void handleKnock(TransferPacket packet) {
        try {
            checkPath();
        } catch (IOException e) {
            sendError(packet, e);
            notifyFailure(packet, e);
            return;
        }
        packet.offset = file.exists() ? file.length() : 0;
        LogFacade.logInfo("FileReceiver", "onReqKnock: " + packet);
        updateElapsed(SystemClock.uptimeMillis());
        ByteBuffer buffer = packet.encodeKnockAck();
        buffer.flip();
        LogFacade.logInfo("FileReceiver", "rspKnock: " + packet);
        if (!callback.sendBuffer(buffer)) {
            notifyFailure(packet, new IOException("sendBuffer() fail"));
        }
    }

    void onData(TransferPacket packet) {
        try {
            if (output == null) {
                checkPath();
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                output = new RandomAccessFile(file, "rw");
                output.seek(file.length());
            }
            int pos = packet.buffer.position();
            int size = packet.buffer.remaining();
            byte[] buf = packet.buffer.array();
            output.write(buf, pos, size);
            packet.offset += size;
            bytesSinceReport += size;
            ByteBuffer buffer = packet.encodeDataAck();
            buffer.flip();
            callback.sendBuffer(buffer);
            long now = SystemClock.uptimeMillis();
            if (now >= nextReportTime || packet.offset >= packet.fileSize) {
                long elapsed = updateElapsed(now);
                float speed = elapsed > 0 ? ((bytesSinceReport << 3) / (float) elapsed) : 0;
                bytesSinceReport = 0;
                callback.onProgress(packet.id, file.getPath(), packet.offset / (float) packet.fileSize, speed);
            }
        } catch (Exception e) {
            sendError(packet, e);
            notifyFailure(packet, e);
        }
    }

    void handleEof(TransferPacket packet) {
        try {
            LogFacade.logInfo("FileReceiver", "onReqEof: " + packet + "," + packet.extra);
            closeFile();
            checkPath();
            verifyMd5(packet);
            ByteBuffer buffer = packet.encodeEofAck();
            buffer.flip();
            LogFacade.logInfo("FileReceiver", "rspEof: " + packet);
            callback.sendBuffer(buffer);
            callback.onFinish(packet.id, file.getPath(), packet.extra);
        } catch (Exception e) {
            sendError(packet, e);
            notifyFailure(packet, e);
        }
    }

    void sendError(TransferPacket packet, Exception e) {
        packet.extra = e.toString();
        packet.extraBytes = packet.extra.getBytes();
        ByteBuffer buffer = new TransferPacket(packet).encodeError();
        buffer.flip();
        callback.sendBuffer(buffer);
    }

    void notifyFailure(TransferPacket packet, Exception e) {
        closeFile();
        callback.onFailure(packet.id, file.getPath(), packet.offset, null, e);
    }
}
