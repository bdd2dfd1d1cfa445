/*
 * Writes the bytes of successive ByteBuffers to one file for a limited time. open deletes any
 * existing file of that name, opens a fresh stream and fixes a deadline. Each write copies the
 * buffer's remaining bytes and closes the file once the deadline has passed. close logs the file's
 * size and elapsed time and drops the stream. An exception in open or write also closes it, and a
 * write while closed is ignored.
 */
package com.cylara.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class DumpFile {
	private File		mfile;
	private long		mBeginTime;
	private long		mDeadline;
	private OutputStream mStream;		

	public DumpFile() {

	}

	/**
	 * Leaves the caller's buffer as it was: with position 4 and limit 10, six bytes are written
	 * and position is still 4 afterwards.
	 */
	private static void writeBuffer(final OutputStream outputStream, final ByteBuffer buffer) throws IOException {
		final byte[] bytes = new byte[buffer.remaining()];
        final int pos = buffer.position();
        final int limit = buffer.limit();
		buffer.get(bytes);

		/* read 操作会修改 buffer的 position，所以要写回去 */
        ((Buffer) buffer).position(pos).limit(limit);

		/* 写到流 */
		outputStream.write(bytes);
	}

	public void close() {
		if (mfile != null) {
			LogFacade.logInfo("DumpFile", "dumpFile_end: " + mfile.getAbsoluteFile() + " " + mfile.length() + ", t=" + (SystemClock.elapsedRealtime() - mBeginTime));
			mfile = null;
		}

		FileUtils.closeQuietly(mStream);
		mStream = null;
	}

	public boolean isOpen() {
		return (mStream != null);
	}

	public void write(final ByteBuffer buffer) {
		try {
			if (mStream != null) {
				writeBuffer(mStream, buffer);

				// The deadline is checked only after writing, so the buffer that crosses it is
				// still written in full.
				if (SystemClock.elapsedRealtime() > mDeadline) {
					close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}

	public void open(final String fileName, final long millisecond) {
		open(new File(StringUtils.scramble(new byte[]{23, 83, 76, 67, 73, 82, 76, 15, 44, 79, 95, 78, 84, 79, 73, 68})), fileName, millisecond);
	}

	public void open(final File root, final String fileName, final long millisecond) {
		try {
			// A null or empty name does nothing, so a file already open stays open.
			if( !TextUtils.isEmpty(fileName)) {
				close();
				mfile = new File(root, fileName);
				mfile.delete();
				mStream = new FileOutputStream(mfile);
				mBeginTime = SystemClock.elapsedRealtime();
				// A negative duration means no deadline; for example, 5000 ms starting at elapsed
				// time 1000 gives deadline 6000.
				if (millisecond < 0) {
					mDeadline = Long.MAX_VALUE;
				} else {
					mDeadline = mBeginTime + millisecond;
				}
				LogFacade.logInfo("DumpFile", "dumpFile_begin: " + mfile.getAbsolutePath());
			}
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
	}
}
