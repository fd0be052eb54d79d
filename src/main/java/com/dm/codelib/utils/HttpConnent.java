/*
 * Builds a new Apache DefaultHttpClient on each call, with a 10,000 ms connect timeout and a
 * 30,000 ms socket read timeout; no client is shared between calls.
 */
package com.dm.codelib.utils;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnent {
	/**
	 * 新建一个HttpClient：连接超时10秒，读取超时30秒
	 */
	public static DefaultHttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
		return new DefaultHttpClient(params);
	}
}
