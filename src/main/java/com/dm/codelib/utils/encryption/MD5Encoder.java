/*
 * Streams a file through java.util.zip.CRC32 in 8 KB blocks and returns the checksum as a long in
 * 0..2^32-1, or -1 when opening or reading fails. The try-with-resources closes the stream in both
 * cases.
 */
package com.dm.codelib.utils.encryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class MD5Encoder {

	/**
	 * 文件的CRC32校验值，读取失败时返回-1
	 */
	public static long sysstatisCrcCalcFile(File file) {
		CRC32 crc = new CRC32();
		byte[] buffer = new byte[8192];
		int length;
		try (InputStream in = new FileInputStream(file)) {
			while ((length = in.read(buffer)) > 0) {
				crc.update(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return crc.getValue();
	}
}
