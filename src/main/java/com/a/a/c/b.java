package com.a.a.c;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Contains usable methods for InputStream and OutputStream.
 *
 */
public final class b {

	/** Reads all data from the input stream and closes it silently. */
	public static void readAndCloseStream(InputStream is) {
		// The bytes read are never used; the buffer only lets the stream be drained in large
		// chunks.
		final byte[] buffer = new byte[32768]; // 32 Kb
		try {
			while (is.read(buffer, 0, buffer.length) != -1) {}
		} catch (IOException ex) {
			// ignore
		} finally {
			closeSilently(is);
		}
	}

	/** Closes the closeable and ignores possible exceptions. */
	public static void closeSilently(Closeable closeable) {
		try {
			// A null closeable throws NullPointerException, which the catch below also swallows.
			closeable.close();
		} catch (Exception ex) {
			// ignore
		}
	}

	/**
	 * Copies stream, fires progress events by listener, can be interrupted by listener.
	 *
	 * @param is Input stream
	 * @param os Output stream
	 * @param listener null-ok; Listener of copying progress and controller of copying interrupting
	 * @param bufferSize Size of the buffer used for copying
	 * @return <b>true</b> - if stream copied successfully; <b>false</b> - if copying was interrupted by listener
	 * @throws IOException
	 */
	public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener, int bufferSize) throws IOException {
		int available = is.available();
		int current = 0;
		// Estimated total when the stream doesn't report its size
		int total = available > 0 ? available : 512000;

		byte[] bytes = new byte[bufferSize];

		// Reports zero progress before any read, so the listener can cancel before a single byte
		// is written.
		if (shouldStopLoading(listener, 0, total)) return false;

		int count;
		while ((count = is.read(bytes, 0, bufferSize)) != -1) {
			os.write(bytes, 0, count);

			current += count;
			if (shouldStopLoading(listener, current, total)) return false;
		}
		// Flushing happens only on a full copy; an interrupted copy returns without it. Neither
		// stream is closed here.
		os.flush();
		return true;
	}

	/** Returns true if the listener asks to stop and less than 75% has been copied. */
	private static boolean shouldStopLoading(CopyListener listener, int current, int total) {
		if (listener != null) {
			boolean shouldContinue = listener.onBytesCopied(current, total);
			// A stop request is ignored from 75% on: 300000 of 512000 gives 58 and stops, while
			// 400000 gives 78 and copying goes on.
			if (!shouldContinue) return 100 * current / total < 75;
		}
		return false;
	}

	/** Interface for listening of copying progress */
	public interface CopyListener {
		/**
		 * 
		 * Listens current progress of copying
		 * 
		 * @param current Copied bytes
		 * @param total Total bytes (can be approximate when the stream's size is unknown)
		 * @return <b>true</b> - if it's needed to continue copying; <b>false</b> - if it's needed to interrupt  
		 *         copying
		 */
		boolean onBytesCopied(int current, int total);
	}
}
