package ixdevia.ixdevia.ixdevia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.cylara.utils.LogFacade;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class FileTransferManager implements TransferCallback {
    private final File cacheDir;
    private final Map<String, Object> tasks = new ConcurrentHashMap<>();
    private final SharedPreferences prefs;
    private final long minInterval, maxInterval;

    /**
     * @param context 调用上下文
     * @param cacheDir 接收文件的缓存目录
     * @param minInterval 进度回调时间间隔，单位毫秒，最小600
     * @param maxInterval 等待Knock应答的超时时间，单位毫秒，最小3000
     */
    public FileTransferManager(Context context, File cacheDir,
                               long minInterval, long maxInterval) {
        this.cacheDir = cacheDir;
        this.minInterval = Math.max(600, minInterval);
        this.maxInterval = Math.max(3000, maxInterval);
        this.prefs = context.getSharedPreferences("lfts", Context.MODE_PRIVATE);
    }

    private static void ensureDir(File dir) {
        if (dir != null && !dir.exists()) {
            boolean r = dir.mkdirs();
            LogFacade.logInfo("Lfts", "mkdir(" + dir.getPath() + ") = " + r);
            dir.setReadable(true, false); // 允许其它用户读
            dir.setWritable(true, false); // 允许其它用户写
            dir.setExecutable(true, false); // 允许其它用户看到目录内的内容
        }
    }

    public static boolean isAckType(int type) {
        switch (type) {
        case TransferPacket.RspKnock:
        case TransferPacket.RspData:
        case TransferPacket.RspEof:
        case TransferPacket.RspError:
            return true;
        default:
            return false;
        }
    }

    @Override public boolean sendBuffer(ByteBuffer buffer) {
        return false;
    }

    private void shutdownSender(FileSender thread) {
        thread.interrupt();
        thread.quit();
    }

    public void cancelAll() {
        for (String path : tasks.keySet()) {
            removeTask(path);
        }
        tasks.clear();
    }

    /**
     * 分析收到的数据, 有可能是数据内容, 也有可能是ACK
     */
    public void dispatch(ByteBuffer buf) {
        TransferPacket cmd = new TransferPacket(buf, null);
        cmd.decode();
        if (cmd.type == TransferPacket.RspKnock) {
            FileSender sender = (FileSender) tasks.get(cmd.id);
            if (sender != null)
                sender.onRspKnock(cmd);
        } else if (cmd.type == TransferPacket.RspEof) {
            FileSender sender = (FileSender) tasks.get(cmd.id);
            if (sender != null)
                sender.onRspEof(cmd);
        } else if (cmd.type == TransferPacket.RspData) {
            FileSender sender = (FileSender) tasks.get(cmd.id);
            if (sender != null)
                sender.recordAckOffset(cmd);
        } else if (cmd.type == TransferPacket.RspError) {
            FileSender sender = (FileSender) tasks.get(cmd.id);
            if (sender != null) {
                sender.onRspError(cmd);
            }
        } else if (cmd.type == TransferPacket.ReqKnock) {
            ensureDir(cacheDir); // 每次都确认目录存在
            FileReceiver rec = new FileReceiver(this,
                    cmd, cacheDir, minInterval);
            tasks.put(cmd.id, rec);
            rec.handleKnock(cmd);
        } else if (cmd.type == TransferPacket.ReqEof) {
            FileReceiver rec = (FileReceiver) tasks.get(cmd.id);
            if (rec != null)
                rec.handleEof(cmd);
        } else if (cmd.type == TransferPacket.ReqData) {
            FileReceiver rec = (FileReceiver) tasks.get(cmd.id);
            if (rec != null)
                rec.onData(cmd);
        }
    }

    @Override
    public void onFailure(String id, String filePath, long offset, String state, Exception e) {
        Object task = tasks.get(id);
        if (task instanceof FileSender) {
            shutdownSender((FileSender) task);
            if (offset > 0) {
                prefs.edit().putString(id, state).commit();
            }
        } else if (task instanceof FileReceiver) {
            closeReceiver((FileReceiver) task);
        }
        tasks.remove(id);
    }

    /**
     * 移除任务, 发送任务有进度时保存其状态
     *
     * @param id 由startUpload返回
     */
    public void removeTask(String id) {
        Object task = tasks.get(id);
        if (task instanceof FileSender) {
            FileSender sender = (FileSender) task;
            shutdownSender(sender);
            if (sender.packet.offset > 0) { // 有进度的就必须保存
                prefs.edit()
                     .putString(sender.packet.id, sender.packet.computeDigest())
                     .commit();
            }
        } else if (task instanceof FileReceiver) {
            closeReceiver((FileReceiver) task);
        }
        tasks.remove(id);
    }

    @Override
    public void onProgress(String id, String filePath, float progress, float bitrate) {
        LogFacade.logError("Lfts", "%s,%s,%.2f,%.2f", id, filePath, progress, bitrate);
    }

    @Override
    public void onFinish(String id, String filePath, String extra) {
        Object task = tasks.get(id);
        if (task instanceof FileSender) {
            shutdownSender((FileSender) task);
            prefs.edit().remove(id).commit();
        } else if (task instanceof FileReceiver) {
            closeReceiver((FileReceiver) task);
        }
        tasks.remove(id);
    }

    /**
     * 启动一个上传任务
     *
     * @param filePath 文件路径
     * @return 返回ID, 用于取消等操作; 文件已在上传队列时返回null
     */
    public String startUpload(String filePath, JSONObject extra, int brKbps) {
        String id = TransferPacket.buildId(filePath, new File(filePath).length());
        if (tasks.containsKey(id)) {
            LogFacade.logInfo("Lfts", "\u6587\u4ef6\u5df2\u7ecf\u5728\u4e0a\u4f20\u961f\u5217: " + filePath);
            return null;
        }
        FileSender sender;
        String digest = prefs.getString(id, "");
        if (TextUtils.isEmpty(digest)) {
            sender = new FileSender(this, filePath,
                    extra, minInterval, maxInterval);
            prefs.edit()
                 .putString(sender.packet.id, sender.packet.computeDigest())
                 .commit();
        } else {
            sender = new FileSender(this, digest, minInterval, maxInterval);
        }
        tasks.put(id, sender);
        Bundle args = new Bundle();
        args.putInt("brKbps", brKbps);
        sender.start2(args);
        sender.onFinish();
        return id;
    }

    private void closeReceiver(FileReceiver receiver) {
        receiver.closeFile();
    }
}
