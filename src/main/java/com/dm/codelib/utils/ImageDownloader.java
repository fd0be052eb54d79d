/*
 * Loads remote images in the background, with a file cache under the SDK folder. imageDownload
 * queues the work on ThreadPoolUtil. load fetches each url once into a file named from its hash,
 * then decodes it scaled down by a power of two. The bitmap, or null on any failure, is handed to
 * the listener on the main thread through a shared Handler.
 */
package com.dm.codelib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.dm.llbx.info.ConFigFile;
import com.dm.llbx.thread.ThreadPoolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {

	public interface OnImageDownload {
		public void onDownloadSucc(Bitmap bitmap, String url);
	}

	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread did the
	 * download.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 后台下载图片并缓存到SDK目录，按size缩小解码后在主线程回调，失败回调null
	 */
	public static void imageDownload(final String url, final Context context, final OnImageDownload listener,
			final int size) {
		ThreadPoolUtil.doThread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, context, size);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onDownloadSucc(bitmap, url);
					}
				});
			}
		});
	}

	private static Bitmap load(String url, Context context, int size) {
		if (!TextUtil.notNull(url)) {
			return null;
		}
		try {
			// The cache name is url.hashCode() in hex, and a file that already exists is decoded
			// without any network access.
			File file = new File(ConFigFile.getSD_Path(context) + "img/" + Integer.toHexString(url.hashCode()));
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				// The body is written to a .tmp file and renamed only after it is fully read, so
				// the cached name never points at a partial download.
				File tmp = new File(file.getPath() + ".tmp");
				// Spaces and non-ASCII characters are encoded first so that URL accepts the
				// address.
				HttpURLConnection con = (HttpURLConnection) new URL(TextUtil.DmURLEncoder(url)).openConnection();
				con.setConnectTimeout(10 * 1000);
				con.setReadTimeout(20 * 1000);
				InputStream in = con.getInputStream();
				FileOutputStream out = new FileOutputStream(tmp);
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
				out.close();
				in.close();
				con.disconnect();
				tmp.renameTo(file);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			int sample = 1;
			// Doubles sample while halving once more still leaves the longer side at least size.
			// For a 1000 px side and size 200: 500 and 250 pass, 125 fails, so sample is 4 and the
			// result is 250 px. A size of 0 or less keeps the full size.
			while (size > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= size) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (Exception e) {
			LOG.v("imageDownload " + url + " " + e);
			return null;
		}
	}
}
