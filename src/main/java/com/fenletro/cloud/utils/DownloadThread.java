/*
 * run works out this thread's byte range, requests just that range with an HTTP Range header, and
 * writes each chunk at the matching offset through a RandomAccessFile. downloadLength and
 * isCompleted are volatile so another thread can poll progress. isCompleted is set even when an
 * IOException ends the transfer early, so callers compare downloadLength with blockSize to tell.
 */
package com.fenletro.cloud.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads block threadId (counted from 1) of blockSize bytes of url into the same place of
 * file, so that several of these threads fetch one file together.
 */
public class DownloadThread extends Thread {
	private final URL url;
	private final File file;
	private final int blockSize;
	private final int threadId;
	private volatile int downloadLength;
	private volatile boolean isCompleted;

	public DownloadThread(URL url, File file, int blockSize, int threadId) {
		this.url = url;
		this.file = file;
		this.blockSize = blockSize;
		this.threadId = threadId;
	}

	@Override
	public void run() {
		// For blockSize 1000 and threadId 3 this gives bytes 2000 to 2999; the long cast keeps
		// large offsets from overflowing int.
		long start = (long) blockSize * (threadId - 1);
		long end = start + blockSize - 1;
		try {
			URLConnection connection = url.openConnection();
			connection.setRequestProperty("Range", "bytes=" + start + "-" + end);
			InputStream in = new BufferedInputStream(connection.getInputStream());
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			try {
				out.seek(start);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1 && downloadLength < blockSize;) {
					// Clipping keeps the write within the block even if the server sends more than
					// the range asked.
					n = Math.min(n, blockSize - downloadLength);
					out.write(buffer, 0, n);
					downloadLength += n;
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		isCompleted = true;
	}

	public int getDownloadLength() {
		return downloadLength;
	}

	public boolean isCompleted() {
		return isCompleted;
	}

	public void setsCompleted(boolean completed) {
		isCompleted = completed;
	}
}
