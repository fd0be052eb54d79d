package com.dm.llbx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dm.llbx.common.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.net.URL;

import org.robolectric.RuntimeEnvironment;

/**
 * The ad server stand-in (stubs/AdServer.java) for Robolectric tests, at the address of the string
 * resource dm_server_url. It fails to start when another program holds that port.
 */
public class StandIn {
	/**
	 * One process serves the whole JVM run, and start() reuses it while it is alive.
	 */
	private static Process process;
	/**
	 * The reader thread appends while test threads read. The output of every process started in
	 * this run is kept, so callers take offsets into it.
	 */
	private static final StringBuffer OUTPUT = new StringBuffer();

	/** Starts the stand-in unless this run's answers already; fails when another holds its port. */
	public static synchronized void start() throws Exception {
		if (process != null && process.isAlive()) {
			return;
		}
		// Only output after this offset counts as this start's ready line, so an earlier process's
		// line cannot satisfy the wait.
		int from = OUTPUT.length();
		final Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/AdServer.java", "" + address().getPort()).redirectErrorStream(true).start();
		// The hook is added only with the first process, and at exit it destroys whichever process
		// is current then.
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
		// A daemon thread, so a reader blocked on a live process does not keep the JVM from
		// exiting.
		reader.setDaemon(true);
		reader.start();
		// Polls every 100 ms and gives up after about 30 s, or at once if the process exits, as it
		// does when the port is taken.
		for (int i = 0; OUTPUT.indexOf("AdServer on port", from) < 0; i++) {
			if (i > 300 || !p.isAlive()) {
				throw new IllegalStateException("the stand-in does not answer: " + OUTPUT);
			}
			Thread.sleep(100);
		}
	}

	/** Stops the stand-in that this run started. */
	public static synchronized void stop() throws Exception {
		// start() must have been called earlier in this run, because process is null until then.
		process.destroy();
		process.waitFor();
	}

	/** How much the stand-in has printed so far (one line per request or record). */
	public static int printed() {
		return OUTPUT.length();
	}

	/** Waits up to 10 s for a line of the output, after the first `from` characters, holding each part. */
	public static String await(int from, String... parts) throws Exception {
		for (int i = 0; i < 200; i++) {
			// The last line may still be partly written, and a partial line can also match.
			for (String line : OUTPUT.substring(from).split("\n")) {
				if (Arrays.stream(parts).allMatch(line::contains)) {
					return line;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the stand-in printed no line with " + Arrays.toString(parts) + ":\n" + OUTPUT.substring(from));
	}

	/** Lets the pool's answers reach the main thread until done holds; fails after 20 s. */
	public static void idleUntil(BooleanSupplier done) throws Exception {
		// Up to 1000 rounds of a 20 ms sleep and a main looper idle; the assert fails the test if
		// done never held.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static URL address() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return new URL(app.getString(App.getIdByName(app, "string", "dm_server_url")));
	}
}
