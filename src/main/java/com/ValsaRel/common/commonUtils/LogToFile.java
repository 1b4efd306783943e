package com.ValsaRel.common.commonUtils;

import com.VelleLin.Shopper.ShopperApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The log file that support mails may carry. File logging is off unless switched on, and then
 * the file is the app's private "log.txt".
 */
public class LogToFile {

	private static LogToFile instance = null;
	private boolean on = false;

	public static synchronized LogToFile getInstance() {
		if (instance == null) instance = new LogToFile();
		return instance;
	}

	public boolean isOn() {
		return on;
	}

	/**
	 * Returns the whole log, or null when there is none or it cannot be read.
	 */
	public String readLogFile() {
		File file = ShopperApp.getContext().getFileStreamPath("log.txt");
		if (!file.exists()) return null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) break;
				read += n;
			}
			return new String(data, 0, read, "UTF-8");
		} catch (IOException e) {
			Logger.log("LogToFile.readLogFile error: " + e.getMessage(), 1);
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}
	}
}
