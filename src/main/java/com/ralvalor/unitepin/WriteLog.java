/*
 * Singleton asynchronous file logger. writeLog puts lines into a static bounded queue, and a
 * WriteLogThread started by init takes them one at a time. Each line is appended as UTF-8 to
 * getpin.log in the external cache directory, or in the internal cache if that is unavailable.
 * Once the file is larger than logFileSize it is renamed with an "_old" suffix and a new file is
 * started. writeLog only queues after init has returned 0.
 */
package com.ralvalor.unitepin;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 
 * @see 写日志 单例模式
 */
public class WriteLog {
	// 日志文件名
	public static String logFileName = "getpin.log";

	/**
	 * Holds at most 128 entries; put blocks the logging thread while the queue is full, until the
	 * writer thread takes an entry.
	 */
	private static BlockingQueue<String> logQueue = new LinkedBlockingQueue<String>(128);

	// 日志文件
	private File logFile;
	// 日志文件大小 默认4M
	private int logFileSize = 4096 * 1024;

	/**
	 * 0 表示初始化正确，以下为错误码
	 */
	private int initFlag = ERROR_UN_INIT;

	// 错误码
	/**
	 * 未初始化成功
	 */
	public static final int ERROR_UN_INIT = -1;
	/**
	 * 初始化参数错误
	 */
	public static final int ERROR_INIT = -2;

	// 单例
	private static WriteLog instance = null;

	/**
	 * Static, so a later init can stop the previous writer before it starts a new one.
	 */
	private static WriteLogThread logThread = null;

	private WriteLog() {

	}

	public static WriteLog getInstance() {
		if (instance == null) {
			synchronized (WriteLog.class) {
				if (instance == null) {
					instance = new WriteLog();
				}
			}
		}
		return instance;
	}

	/**
	 * 
	 * @Description: 初始化
	 * @param context
	 *            上下文
	 * @return
	 * @return: int
	 */
	public int init(Context context) {
		// After a successful init, later calls return 0 without changing the file or the thread.
		if (initFlag == 0) {
			return this.initFlag;
		}
		int ret = ERROR_UN_INIT;
		if (context == null) {
			ret = ERROR_INIT;
			return ret;
		}

		File file = context.getExternalCacheDir();
		String path = null;
		if (file != null) {
			path = file.toString(); // 获取 /sdcard/Android/data/〈package
																// name〉/cache
																// 目录
		}
		String filePath = "";
		// getExternalCacheDir returns null when shared storage is not available, so the app's
		// internal cache directory is used instead.
		if (path == null) {
			path = context.getCacheDir().getAbsolutePath();
		}

		filePath = path + "/" + logFileName;

		logFile = new File(filePath);
		logFile.setReadable(true);

		// stopThread only clears the flag, which run checks before each take, so the old thread
		// ends after it takes and writes one more entry.
		if (logThread != null) {
			logThread.stopThread();
			logThread = null;
		}
		logThread = new WriteLogThread(logFile);
		new Thread(logThread).start();
		initFlag = 0;
		return initFlag;

	}

	/**
	 * 反初始化
	 */
	public void unInit() {
		if (logThread != null) {
			logThread.stopThread();
			logThread = null;
		}
		logQueue.clear();
		this.initFlag = ERROR_UN_INIT;
	}

	public int getInitFlag() {
		return this.initFlag;
	}

	/**
	 * 
	 * @Description: 写日志 把日志丢入队列
	 * @param content
	 * @return: int
	 */
	public int writeLog(String content) {
		if (this.initFlag != 0) {
			return initFlag;
		}
		try {
			// Blocks while the queue is full. If interrupted, the entry is dropped and the
			// interrupt status is restored, but 0 is still returned.
			logQueue.put(content);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		return 0;
	}

	// 日志写线程
	public class WriteLogThread implements Runnable {
		private Boolean flag = false;
		private File threadLogFile;

		public WriteLogThread(File logFile) {
			threadLogFile = logFile;
			flag = true;
		}

		public void stopThread() {
			this.flag = false;
		}

		@Override
		public void run() {
			while (true) {
				if (flag == false) {
					break;
				}
				try {
					// Waits until an entry is available; an interrupt here is printed and the loop
					// checks the flag again.
					String log = logQueue.take();
					threadWriteLog(threadLogFile, log);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void threadWriteLog(File logFile, String content) {
		if (content == null || content.equals("")) {
			return;
		}
		if (logFile == null) {
			return;
		}
		// 判断文件大小
		if (logFile.length() > logFileSize) {
			// 删除旧文件
			File oldFile = new File(logFile.getAbsolutePath() + "_old");
			// Rotation example: once getpin.log is 4,194,305 bytes, any existing getpin.log_old is
			// deleted, the current file is renamed to it, and a new empty file receives this
			// entry.
			if (oldFile.exists()) {
				oldFile.delete();
			}
			// 旧文件重命名
			logFile.renameTo(oldFile);
			// 删除新文件
			logFile.delete();
			// If the new file cannot be created, this entry is dropped.
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		FileOutputStream fos = null;
		try {
			// Opened in append mode and closed after each entry, so every line is written to the
			// file before the next one is taken.
			fos = new FileOutputStream(logFile, true);
			fos.write(content.getBytes("utf-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
