/*
 * Downloads one URL into a file by splitting its content length into threadNum byte ranges and
 * starting a FileDownloadThread for each range. It then polls those threads, summing
 * getDownloadSize, until every one reports finished. Message 0 goes to the handler when the sum
 * equals the content length, and message 1 otherwise. On any exception it interrupts the threads
 * already created and sends 1.
 */
package com.solrarex.mycircle.util;

import android.os.Handler;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;

public class downloadTask extends Thread {
		private int threadNum = 5;
		String urlStr;
		String fileName;
		private int downloadedSize = 0;
		private int fileSize = 0;
		private int downloadSizeMore;
		private int blockSize;
		private Handler handler;
		public downloadTask(String urlStr, int threadNum, String fileName,
				Handler handler) {
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
			this.handler = handler;
		}
		public void run() {
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];
			try {
				URL url = new URL(this.urlStr);
				URLConnection conn = url.openConnection();
				fileSize = conn.getContentLength();
				// Integer division, with the remainder given to the last thread. For fileSize 1003
				// and 5 threads, blockSize is 200 and the ranges run from 0-199 up to 800-1002.
				this.blockSize = fileSize / threadNum;
				File file = new File(this.fileName);
				for (int i = 0; i < threadNum; i++) {				
					int startPosition = blockSize * i;
					int endPosition = 0;
					if (i != threadNum - 1) {
						endPosition = (i + 1) * blockSize - 1;
					}else {
						endPosition = fileSize - 1;
					}
					FileDownloadThread fdt = new FileDownloadThread(url, file,
							startPosition, endPosition);
					fdt.setName("Thread" + i);
					fdt.start();
					fds[i] = fdt;
				}

				
				boolean finished = false;
				// Each pass restarts downloadedSize at zero and re-sums every thread, so the total
				// reflects the latest counts.
				while (!finished) {
					downloadedSize = 0;
					finished = true;
					for (int i = 0; i < fds.length; i++) {
						downloadedSize += fds[i].getDownloadSize();
						if (!fds[i].isFinished()) {
							finished = false; 
						}
					}
				}
				// finished is always true once the loop exits, so the outcome depends only on the
				// summed size matching fileSize.
				if(finished && downloadedSize == fileSize) {
				handler.sendEmptyMessage(0);
				}else {
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				for (FileDownloadThread fileDownloadThread : fds) {
					// threads not yet created when the failure happened are skipped
					if (fileDownloadThread != null) {
						fileDownloadThread.interrupt();
					}
				}
				handler.sendEmptyMessage(1);
			}
		}
	}
