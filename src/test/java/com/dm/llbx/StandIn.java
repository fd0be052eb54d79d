package com.dm.llbx;

import android.content.Context;

import com.dm.llbx.common.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import org.robolectric.RuntimeEnvironment;

/**
 * The ad server stand-in (stubs/AdServer.java) for Robolectric tests, at the address of the string
 * resource dm_server_url. A stand-in already answering there is reused.
 */
public class StandIn {
	private static Process process;
	private static final StringBuffer OUTPUT = new StringBuffer();

	/** Starts the stand-in unless one answers already, and waits until it answers. */
	public static synchronized void start() throws Exception {
		if (answers()) {
			return;
		}
		final Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/AdServer.java", "" + address().getPort()).redirectErrorStream(true).start();
		if (process == null) {
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				if (process != null) {
					process.destroy();
				}
			}));
		}
		process = p;
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"))) {
				for (String line; (line = in.readLine()) != null;) {
					OUTPUT.append(line).append('\n');
				}
			} catch (Exception e) {
				// the stand-in has ended
			}
		});
		reader.setDaemon(true);
		reader.start();
		for (int i = 0; !answers(); i++) {
			if (i > 300 || !p.isAlive()) {
				throw new IllegalStateException("the stand-in does not answer: " + OUTPUT);
			}
			Thread.sleep(100);
		}
	}

	/** Stops the stand-in if this run started it; true when nothing answers afterwards. */
	public static synchronized boolean stop() throws Exception {
		if (process != null) {
			process.destroy();
			process.waitFor();
		}
		return !answers();
	}

	/** Whether the stand-in answering was started by this run, so that output() has its lines. */
	public static synchronized boolean ours() {
		return process != null && process.isAlive();
	}

	/** What the stand-in started by this run has printed (one line per request or record). */
	public static String output() {
		return OUTPUT.toString();
	}

	private static URL address() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return new URL(app.getString(App.getIdByName(app, "string", "dm_server_url")));
	}

	private static boolean answers() throws Exception {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(address().getHost(), address().getPort()), 500);
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}
}
