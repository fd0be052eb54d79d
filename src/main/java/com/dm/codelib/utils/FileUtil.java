/*
 * Whole-file helpers. Reading collects all the bytes in memory and decodes them as UTF-8, and a
 * missing file gives "". Writing creates any missing parent folders, then overwrites or appends
 * depending on append.
 */
package com.dm.codelib.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/**
	 * 读取文件内容，文件不存在时返回""
	 */
	public static String readSDCardFile(String path) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("utf-8");
		} finally {
			// The stream is closed whether reading ends normally or throws; an IOException still
			// reaches the caller.
			in.close();
		}
	}

	public static void writeSDCardFile(String path, byte[] data, boolean append) {
		File file = new File(path);
		// The folders are made before opening, so a path under folders that do not yet exist can
		// be written; I/O errors are only printed and the method returns normally.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, append);
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
