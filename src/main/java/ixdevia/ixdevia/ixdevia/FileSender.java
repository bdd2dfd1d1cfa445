package ixdevia.ixdevia.ixdevia;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cylara.utils.BackgroundWorker;
import com.cylara.utils.FileUtils;
import com.cylara.utils.CryptoUtils;
import com.cylara.utils.LogFacade;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.json.JSONObject;

final class FileSender extends BackgroundWorker {

    private final TransferCallback callback;
    final TransferPacket packet;
    private final long reportInterval, knockTimeoutMs;
    private long lastTickTime, nextTickDeadline, bytesSinceTick;
    private volatile long lastAckOffset;
    private RandomAccessFile source;
    private int bitrateKbps, chunkIntervalMs;
    private final CryptoUtils.ProgressListener progressListener = new SendProgressListener(this);

    private static int computeInterval(int bitrateKbps, int chunkSize) {
        return (int) (1000.0f / ((bitrateKbps * 1000 >> 3) / (float) chunkSize) + 1);
    }

    private long updateTickTime(long now) {
        long result = now - lastTickTime;
        lastTickTime = now;
        nextTickDeadline = now + reportInterval;
        return result;
    }

    private boolean rebuildMd5(TransferPacket packet) {
        if (!TextUtils.isEmpty(packet.extra)) {
            try {
                JSONObject obj = new JSONObject(packet.extra);
                if (obj.has("fileMd5")) {
                    String md5 = CryptoUtils.fileMd5WithProgress(new File(packet.filePath), progressListener);
                    if (!stopped && !TextUtils.isEmpty(md5)) {
                        obj.put("fileMd5", md5);
                        packet.extra = obj.toString(); // save to FileSender
                        packet.extraBytes = packet.extra.getBytes();
                        LogFacade.logInfo(tag, "rebuildFileMd5: " + packet + "," + packet.extra);
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                LogFacade.logError(tag, e.toString());
                e.printStackTrace();
            }
        }
        return true;
    }

    FileSender(TransferCallback callback, String filePath,
               JSONObject extra, long reportInterval, long knockTimeout) {
        super("FileSender");
        this.callback = callback;
        packet = new TransferPacket(new File(filePath),
                extra != null ? extra.toString() : null);
        this.reportInterval = reportInterval;
        this.knockTimeoutMs = knockTimeout;
    }

    FileSender(TransferCallback callback, String md5Data, long reportInterval, long knockTimeout) {
        super("FileSender");
        this.callback = callback;
        TransferPacket dummy = new TransferPacket((ByteBuffer) null, null);
        dummy.parseKey(md5Data);
        packet = new TransferPacket(new File(dummy.filePath), dummy.extra);
        this.reportInterval = reportInterval;
        this.knockTimeoutMs = knockTimeout;
    }

    private void sendChunk() throws IOException {
        if (packet.offset - lastAckOffset > (512 << 10)) { // 上传的数据不能超过512KB的传输窗口
            postDelayed(TransferPacket.ReqData, chunkIntervalMs);
            return;
        }
        ByteBuffer buffer = packet.encodeData();
        final int offset = buffer.position();
        int size = buffer.remaining();
        int cnt = source.read(packet.backingArray, offset, size);
        buffer.position(offset + cnt).flip();
        if (!callback.sendBuffer(buffer)) {
            throw new IOException("sendBuffer() fail");
        }
        packet.offset += cnt;
        bytesSinceTick += cnt;
        if (packet.offset >= packet.fileSize) {
            postNow(TransferPacket.ReqEof);
        } else {
            postDelayed(TransferPacket.ReqData, chunkIntervalMs);
        }
        long now = SystemClock.uptimeMillis();
        if (now >= nextTickDeadline || packet.offset >= packet.fileSize) {
            long elapsed = updateTickTime(now);
            float speed = elapsed > 0 ? ((bytesSinceTick << 3) / (float) elapsed) : 0;
            bytesSinceTick = 0;
            callback.onProgress(packet.id, packet.filePath, packet.offset / (float) packet.fileSize, speed);
        }
    }

    private void sendEof() throws IOException {
        ByteBuffer buffer = packet.encodeEof();
        buffer.flip();
        LogFacade.logInfo(tag, "reqEof: " + packet + "," + packet.extra);
        if (!callback.sendBuffer(buffer)) {
            throw new IOException("sendBuffer() fail");
        }
        //
        // timeout估算一下, 平均每MB一秒, 最少10秒, 最多1小时
        //
        long timeout = packet.fileSize >> 20;
        timeout = Math.min(3600, Math.max(10, timeout)); // 1小时, 10秒
        LogFacade.logInfo(tag, "timeout = " + timeout + "s");
        postDelayed(2, timeout * 1000);
    }

    ////////////////// BackgroundWorker

    @Override
    protected void onStartWork() {
        bitrateKbps = Math.max(256, Math.min(80000, arguments.getInt("brKbps")));
        chunkIntervalMs = computeInterval(bitrateKbps, 32 << 10);
        LogFacade.logInfo(tag, "brKbps:" + bitrateKbps + ", chunk:" + (32 << 10)
                + ", schedInterval:" + chunkIntervalMs);
        boolean knock = rebuildMd5(packet);
        postDelayed(1, knockTimeoutMs); // 先设超时再发Knock: 应答可能在发送返回前就到达并取消超时
        if (knock) {
            ByteBuffer buffer = packet.encodeKnock();
            buffer.flip();
            LogFacade.logInfo(tag, "reqKnock: " + packet);
            callback.sendBuffer(buffer);
        }
    }

    @Override
    protected void onStopWork() {
        FileUtils.closeQuietly(source);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 1: { // 等待Knock应答超时
            reportFailure(new RuntimeException("rspKnockTimeout"));
            return true;
        }
        case TransferPacket.ReqEof: {
            try {
                sendEof();
            } catch (Exception e) {
                reportFailure(e);
            }
            return true;
        }
        case 2: { // 等待Eof应答超时
            reportFailure(new RuntimeException("rspEofTimeout"));
            return true;
        }
        case TransferPacket.ReqData: {
            try {
                sendChunk();
            } catch (Exception e) {
                reportFailure(e);
            }
            return true;
        }
        }
        return true;
    }

    void onRspKnock(TransferPacket cmd) {
        try {
            Handler handler = getHandler();
            if (handler != null) {
                handler.removeMessages(1); // 已收到Knock应答, 取消超时
            }
            packet.offset = lastAckOffset = cmd.offset;
            updateTickTime(SystemClock.uptimeMillis());
            if (packet.offset < packet.fileSize) {
                LogFacade.logInfo(tag, "onRspKnock: " + packet);
                source = new RandomAccessFile(packet.filePath, "r");
                source.seek(packet.offset);
                postNow(TransferPacket.ReqData);
            } else {
                postNow(TransferPacket.ReqEof);
            }
        } catch (Exception e) {
            reportFailure(e);
        }
    }

    void onRspEof(TransferPacket cmd) {
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeMessages(2);
        }
        LogFacade.logInfo(tag, "onRspEof: " + cmd);
        stopped = true;
        callback.onFinish(packet.id, packet.filePath, packet.extra);
    }

    void reportFailure(Exception e) {
        stopped = true;
        callback.onFailure(packet.id, packet.filePath,
                packet.offset, packet.computeDigest(), e);
    }

    void recordAckOffset(TransferPacket obj) {
        lastAckOffset = obj.offset;
    }

    void onRspError(TransferPacket cmd) {
        reportFailure(new RuntimeException(cmd.extra));
    }
}
