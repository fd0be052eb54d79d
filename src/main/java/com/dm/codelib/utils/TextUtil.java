/*
 * notNull treats null, empty and whitespace-only strings alike. DmURLEncoder percent-encodes only
 * control characters, space and characters from 127 up, one character at a time as UTF-8, with
 * space written as %20. So "a b?x=é" becomes "a%20b?x=%C3%A9", while /, ? and & are left as they
 * are.
 */
package com.dm.codelib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TextUtil {

	public static boolean notNull(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 对url中URL不能携带的字符（空格、非ASCII）进行UTF-8编码，保留url自身的分隔符
	 */
	public static String DmURLEncoder(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c <= ' ' || c >= 127) {
				try {
					sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
				} catch (UnsupportedEncodingException e) {
					sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
