package com.dm.codelib.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil {

	/**
	 * 读取文件内容，文件不存在时返回""
	 */
	public static String readSDCardFile(String path) throws IOException {
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		return new String(Files.readAllBytes(file.toPath()), "utf-8");
	}

	public static void writeSDCardFile(String path, byte[] data, boolean append) {
		File file = new File(path);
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
