/*
 * Sends one form POST per run and hands the outcome to an optional Handler. Each subclass in this
 * package only fixes the requestType, and GeAllInfoThread also overrides keep to store the body.
 * keep runs on the worker thread before the handler is told.
 */
package com.dm.llbx.thread;

import android.content.Context;
import android.os.Handler;

import com.dm.codelib.utils.HttpConnent;
import com.dm.codelib.utils.LOG;
import com.dm.llbx.common.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 把map以表单(UTF-8)POST到服务器，成功时handler收到消息1(obj为返回内容)，失败时收到-1；
 * handler为null表示没有人等结果
 */
public class BaseRequestThread implements Runnable {
	private Handler handler;
	private Map<String, String> map;
	private String requestType;
	protected Context context;

	/**
	 * requestType为null时使用map中已有的requestType
	 */
	public BaseRequestThread(Handler handler, Map<String, String> map, Context context, String requestType) {
		this.handler = handler;
		// The map is stored as given, so the put of requestType in run changes the caller's own
		// map.
		this.map = map;
		this.context = context;
		this.requestType = requestType;
	}

	@Override
	public void run() {
		if (requestType != null) {
			map.put("requestType", requestType);
		}
		// Stays null unless the status is exactly 200 and the body is read, so a 206 or a thrown
		// exception both end in message -1.
		String body = null;
		DefaultHttpClient client = HttpConnent.getHttpClient();
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			HttpPost post = new HttpPost(App.getServerUrl());
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				body = EntityUtils.toString(response.getEntity(), "UTF-8");
				// If keep throws, the catch only logs it; body is already set, so the handler
				// still gets 1.
				keep(body);
			} else {
				LOG.v(map.get("requestType") + " status " + response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			LOG.v(map.get("requestType") + " failed: " + e);
		} finally {
			// Released on every path: success, bad status or exception.
			client.getConnectionManager().shutdown();
		}
		if (handler != null) {
			handler.obtainMessage(body != null ? 1 : -1, body).sendToTarget();
		}
	}

	/**
	 * 在发出消息1之前保存返回内容中需要的部分
	 */
	protected void keep(String body) {
	}
}
