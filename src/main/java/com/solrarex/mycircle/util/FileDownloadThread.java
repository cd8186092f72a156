/*
 * Downloads one inclusive byte range of a URL into the same offset of a local file, so several of
 * these threads can fill one file side by side. The owner starts the thread, then polls
 * getDownloadSize for progress and isFinished for the end. Both fields are volatile, so the
 * polling thread sees the download thread's updates. Because finished is set in the finally block,
 * a part that failed shows a size below its range length.
 */
package com.solrarex.mycircle.util;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the bytes startPosition..endPosition of url into the same place of file (one part of
 * a downloadTask). isFinished turns true when the part is done or has failed.
 */
public class FileDownloadThread extends Thread {

	private URL url;
	private File file;
	private int startPosition;
	private int endPosition;
	private volatile int downloadSize = 0;
	private volatile boolean finished = false;

	public FileDownloadThread(URL url, File file, int startPosition, int endPosition) {
		this.url = url;
		this.file = file;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
	}

	@Override
	public void run() {
		InputStream in = null;
		RandomAccessFile raf = null;
		try {
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
			in = conn.getInputStream();
			raf = new RandomAccessFile(file, "rw");
			raf.seek(startPosition);
			byte[] buf = new byte[8192];
			// Both ends of the range are inclusive: start 0 and end 8191 give 8192 bytes. Each
			// read is capped at the bytes left, so the loop never writes past endPosition.
			int remaining = endPosition - startPosition + 1;
			int len;
			while (remaining > 0 && !isInterrupted()
					&& (len = in.read(buf, 0, Math.min(buf.length, remaining))) != -1) {
				raf.write(buf, 0, len);
				downloadSize += len;
				remaining -= len;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (raf != null)
					raf.close();
			} catch (Exception e) {
			}
			finished = true;
		}
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public boolean isFinished() {
		return finished;
	}
}
