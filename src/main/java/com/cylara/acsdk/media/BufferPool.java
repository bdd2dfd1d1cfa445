/*
 * Static recycling pools for frame samples, perf records and direct byte buffers, held in
 * concurrent queues so any thread can obtain or release. Each obtain method polls its pool and
 * either resets a recycled object or creates a new one. Each release method hands an object back.
 * drainQueue empties a caller's queue into the matching pools. The pools have no size limit, so
 * they keep every object released to them.
 */
package com.cylara.acsdk.media;

import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.utils.LogFacade;

import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class BufferPool {
    private static final Queue<FrameSample> frameQueue = new LinkedBlockingQueue<>();
    private static final Queue<AcsStatistic.AcsPerf> perfQueue = new ConcurrentLinkedQueue<>();
    private static final Queue<ByteBuffer> bufferQueue = new ConcurrentLinkedQueue<>();

    /**
     * The trackId is written after reset, so reset cannot clear the id the caller asked for.
     */
    public static FrameSample obtainFrameSample(int trackId) {
        FrameSample frame = frameQueue.poll();
        if (frame == null) {
            frame = new FrameSample();
        } else {
            frame.reset();
        }
        frame.trackId = trackId;
        return frame;
    }

    /**
     * Only the buffer at the head of the pool is checked. For example, with minSpace 4096 and a
     * pooled 2048-byte buffer, that buffer is put back and a new 4096-byte direct buffer is made.
     * With minSpace 100 and an empty pool, the result is a 2048-byte buffer.
     */
    public static ByteBuffer obtainBuffer(int minSpace) {
        ByteBuffer buffer = bufferQueue.poll();
        // a pooled buffer that is too small goes back to the pool
        if (buffer != null && buffer.capacity() < minSpace) {
            bufferQueue.offer(buffer);
            buffer = null;
        }
        if (buffer == null) {
            buffer = ByteBuffer.allocateDirect(Math.max(minSpace, 2048));
        }
        // clear sets position to 0 and limit to capacity but keeps the old contents, so callers
        // must overwrite before reading.
        buffer.clear();
        return buffer;
    }

    /**
     * The queue is raw, so it may hold anything. Items that are none of the three pooled types are
     * polled and dropped.
     */
    public static void drainQueue(Queue queue) {
        Object item = queue.poll();
        while (item != null) {
            if (item instanceof FrameSample) {
                releaseFrame((FrameSample) item);
            } else if (item instanceof AcsStatistic.AcsPerf) {
                releasePerf((AcsStatistic.AcsPerf) item);
            } else if (item instanceof ByteBuffer) {
                releaseBuffer((ByteBuffer) item);
            }
            item = queue.poll();
        }
    }

    /**
     * Nothing checks for duplicates, so an object must be released only once, or two callers could
     * later obtain the same instance.
     */
    public static void releaseFrame(FrameSample item) {
        frameQueue.offer(item);
    }

    public static void releasePerf(AcsStatistic.AcsPerf item) {
        perfQueue.offer(item);
    }

    public static void releaseBuffer(ByteBuffer item) {
        bufferQueue.offer(item);
    }

    public static AcsStatistic.AcsPerf obtainPerf() {
        AcsStatistic.AcsPerf perf = perfQueue.poll();
        if (perf != null) {
            perf.reset();
        } else {
            perf = new AcsStatistic.AcsPerf();
        }
        return perf;
    }

    public static void logSizes() {
        LogFacade.logInfo("Mempool", "mFrameQueue.size() = " + frameQueue.size());
        LogFacade.logInfo("Mempool", "mPerfQueue.size() = " + perfQueue.size());
        LogFacade.logInfo("Mempool", "mBufferQueue.size() = " + bufferQueue.size());
    }
}
