/*
 * Tests of CLHttp and CLDownload, which take queued GET and download jobs by id and report each
 * result to a listener on the main thread. All requests reach one handler on a local HttpServer
 * with four threads. reply() tracks how many requests are in flight, logs each URI and can hold a
 * request: /slow sleeps 300 ms, paths starting /stall wait on the stall latch, and /hold waits on
 * the hold latch, each for up to 5 s. Tests pace the clients by opening those latches and idling
 * the paused main looper. They then check which results arrived and in what order, and that most
 * stayed at 1, so requests never overlapped.
 */
package net.elleria.camilibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CLHttp and CLDownload against a small server of the test's own on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {

	HttpServer server;
	String base;
	/**
	 * active counts requests inside reply right now, and most is the largest value it has reached.
	 */
	final AtomicInteger active = new AtomicInteger(), most = new AtomicInteger();
	/**
	 * URIs in arrival order, guarded by synchronized because server threads append while the test
	 * reads.
	 */
	final List<String> order = new ArrayList<>();
	/**
	 * Each latch opens once, and stop() opens both so any held server thread can finish.
	 */
	final CountDownLatch stall = new CountDownLatch(1), hold = new CountDownLatch(1);

	void reply(HttpExchange ex, int code, byte[] body) throws java.io.IOException {
		int now = active.incrementAndGet();
		most.accumulateAndGet(now, Math::max);
		synchronized (order) {
			order.add(ex.getRequestURI().toString());
		}
		try {
			if (ex.getRequestURI().getPath().equals("/slow")) Thread.sleep(300);
			if (ex.getRequestURI().getPath().startsWith("/stall")) stall.await(5, TimeUnit.SECONDS);
			if (ex.getRequestURI().getPath().equals("/hold")) hold.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) { }
		// The response is written after any hold ends, so a held request keeps its client waiting.
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
		active.decrementAndGet();
	}

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String p = ex.getRequestURI().getPath();
			if (p.equals("/missing")) reply(ex, 404, "no".getBytes());
			else if (p.equals("/stall500")) reply(ex, 500, "no".getBytes());
			else if (p.equals("/file")) reply(ex, 200, new byte[] {1, 2, 3, 0, 5});
			else reply(ex, 200, ("line1\nline2 " + ex.getRequestURI().getQuery()).getBytes("UTF-8"));
		});
		// Four server threads could serve requests in parallel, so a most of 1 reflects the
		// clients' own pacing.
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// The latches are opened before the stop so stalled handlers can return.
		stall.countDown();
		hold.countDown();
		server.stop(0);
	}

	/**
	 * Alternates draining the main looper with 10 ms sleeps until done holds, giving up after
	 * about 1000 rounds without failing; callers assert afterwards.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits until a job's result waits in the main looper's queue, without handling it. */
	static void awaitQueued() throws InterruptedException {
		// Polls every 10 ms, up to 500 times, for a message to appear, and fails if none does; the
		// message is left unhandled so a stop can come first.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(10);
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
	}

	// C5
	@Test
	public void httpRunsQueuedGetsOneAtATimeAndReportsOnItsThread() throws Exception {
		List<String> got = new ArrayList<>();
		CLHttp h = new CLHttp();
		h.setListener((id, type, body) -> got.add(id + " " + type + " " + body + " " + (Looper.myLooper() == Looper.getMainLooper())));
		h.getHttp(1, base + "/slow?a=1");
		h.getHttp(2, base + "/missing");
		h.getHttp(3, base + "/text?a=3");
		h.getHttp(4, base + "/text?a=4");
		// Job 3 is stopped while still queued, so its request is never sent.
		h.stop(3);
		await(() -> got.size() >= 3);
		// Body lines are joined without the newline, and a 404 reports type 1 with a null body.
		assertEquals(List.of("1 0 line1line2 a=1 true", "2 1 null true", "4 0 line1line2 a=4 true"), got);
		assertEquals(1, most.get());
		assertEquals(List.of("/slow?a=1", "/missing", "/text?a=4"), order);
		// A connection to port 1 fails and reports type 1 with null, still on the main thread.
		h.getHttp(5, "http://127.0.0.1:1/none");
		await(() -> got.size() >= 4);
		assertEquals("5 1 null true", got.get(3));
	}

	@Test
	public void httpStopsTheRunningJobAndEverything() throws Exception {
		List<Integer> got = new ArrayList<>();
		CLHttp h = new CLHttp();
		h.setListener((id, type, body) -> got.add(id));
		h.getHttp(1, base + "/slow");
		h.getHttp(2, base + "/text");
		shadowOf(Looper.getMainLooper()).idle();
		// Job 1 is already under way when stopped, yet job 2 still runs and reports.
		h.stop(1);
		await(() -> got.size() >= 1);
		assertEquals(List.of(2), got);
		h.getHttp(3, base + "/slow");
		h.getHttp(4, base + "/text");
		shadowOf(Looper.getMainLooper()).idle();
		// stopAll drops the running job 3 and the queued job 4, so nothing more arrives, even
		// after 500 ms.
		h.stopAll();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(2), got);
	}

	@Test
	public void httpStoppingAJobWhoseResultIsQueuedDropsItAndRunsLaterJobs() throws Exception {
		List<String> got = new ArrayList<>();
		CLHttp h = new CLHttp();
		h.setListener((id, type, body) -> got.add(id + " " + body));
		// each job to stop is held on the server until the looper is idle, so its result waits queued
		h.getHttp(1, base + "/stall?a=1");
		shadowOf(Looper.getMainLooper()).idle();
		stall.countDown();
		awaitQueued();
		// Job 1's result is queued but not yet handled, so stopAll drops it.
		h.stopAll();
		h.getHttp(2, base + "/hold?a=2");
		h.getHttp(3, base + "/text?a=3");
		shadowOf(Looper.getMainLooper()).idle();
		hold.countDown();
		awaitQueued();
		// Job 2 is stopped with its result queued, and job 3 still runs and is the one result.
		h.stop(2);
		await(() -> got.size() >= 1);
		assertEquals(List.of("3 line1line2 a=3"), got);
	}

	@Test
	public void httpJobStoppedWhileWaitingForAnotherSendsNothing() throws Exception {
		List<String> got = new ArrayList<>();
		CLHttp h = new CLHttp();
		h.setListener((id, type, body) -> got.add(id + " " + body));
		h.getHttp(16, base + "/stall");
		await(() -> !order.isEmpty());
		// Job 16 is stopped while its request is stalled on the server.
		h.stop(16);
		h.getHttp(17, base + "/text?a=17");
		shadowOf(Looper.getMainLooper()).idle();
		// Job 17 is cleared before its request goes out, as the order log shows.
		h.stopAll();
		h.getHttp(18, base + "/text?a=18");
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(100);
		synchronized (order) {
			// While 16's request is stalled, neither later job has reached the server.
			assertEquals(List.of("/stall"), order);
		}
		stall.countDown();
		await(() -> got.size() >= 1);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("18 line1line2 a=18"), got);
		// Job 18 goes out after 16's request ends, 17 never does, and no two requests overlapped.
		assertEquals(List.of("/stall", "/text?a=18"), order);
		assertEquals(1, most.get());
	}

	@Test
	public void httpJobStoppedBeforeItsErrorSendsNothing() throws Exception {
		List<String> got = new ArrayList<>();
		CLHttp h = new CLHttp();
		h.setListener((id, type, body) -> got.add(id + " " + type + " " + body));
		h.getHttp(30, base + "/stall500");
		h.getHttp(31, base + "/text?a=31");
		await(() -> !order.isEmpty());
		h.stop(30);
		shadowOf(Looper.getMainLooper()).idle();
		// 31 is under way and waits for 30's request to end before it sends its own.
		stall.countDown();
		await(() -> got.size() >= 1);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		// The stopped job 30's error is not reported, and 31 arrives with type 0.
		assertEquals(List.of("31 0 line1line2 a=31"), got);
	}

	// C6
	@Test
	public void downloadsQueuedFilesAndReportsErrorsAndStops() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		List<String> got = new ArrayList<>();
		CLDownload d = new CLDownload();
		// The listener gets 0 for a saved file and 1 for a failure such as a 404.
		d.setListener((id, result) -> got.add(id + " " + result));
		d.download(1, base + "/file", dir + "/one.bin");
		d.download(2, base + "/missing", dir + "/two.bin");
		d.download(3, base + "/file", dir + "/three.bin");
		d.download(4, base + "/file", dir + "/four.bin");
		d.stop(3);
		await(() -> got.size() >= 3);
		assertEquals(List.of("1 0", "2 1", "4 0"), got);
		// The body, zero byte included, is saved byte for byte.
		assertArrayEquals(new byte[] {1, 2, 3, 0, 5}, Files.readAllBytes(new File(dir, "one.bin").toPath()));
		// The stopped job 3 leaves no file behind.
		assertFalse(new File(dir, "three.bin").exists());
		assertEquals(1, most.get());
		d.download(5, base + "/slow", dir + "/five.bin");
		d.download(6, base + "/file", dir + "/six.bin");
		shadowOf(Looper.getMainLooper()).idle();
		d.stopAll();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// After stopAll, neither job 5 nor job 6 reports, and six.bin is never written.
		assertEquals(3, got.size());
		assertFalse(new File(dir, "six.bin").exists());
	}

	@Test
	public void downloadStoppingAJobWhoseResultIsQueuedStillRunsTheNext() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		List<String> got = new ArrayList<>();
		CLDownload d = new CLDownload();
		d.setListener((id, result) -> got.add(id + " " + result));
		d.download(14, base + "/hold?a=14", dir + "/fourteen.bin");
		d.download(15, base + "/file", dir + "/fifteen.bin");
		shadowOf(Looper.getMainLooper()).idle();
		hold.countDown();
		awaitQueued();
		// Job 14 is stopped with its result queued; job 15 still runs and writes its file.
		d.stop(14);
		await(() -> got.size() >= 1);
		assertEquals(List.of("15 0"), got);
		assertArrayEquals(new byte[] {1, 2, 3, 0, 5}, Files.readAllBytes(new File(dir, "fifteen.bin").toPath()));
	}

	@Test
	public void downloadJobStoppedBeforeItsErrorSendsNothing() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		List<String> got = new ArrayList<>();
		CLDownload d = new CLDownload();
		d.setListener((id, result) -> got.add(id + " " + result));
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		d.download(40, base + "/stall500", dir + "/forty.bin");
		d.download(41, base + "/hold?a=41", dir + "/fortyone.bin");
		await(() -> !order.isEmpty());
		// Picks out a download worker among threads started since the snapshot, by class name, so
		// the test can wait for it to end.
		Thread forty = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getClass().getSimpleName().equals("DownJobThread")).findFirst().get();
		d.stop(40);
		// Waits for 41's request to reach the server.
		await(() -> order.size() >= 2);
		// 40 gets its 500 and ends while 41 is held on the server.
		stall.countDown();
		// Joining 40's thread makes sure its error has come and gone before 41 is released.
		forty.join(5000);
		hold.countDown();
		await(() -> got.size() >= 1);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("41 0"), got);
		// The file holds the raw body with its newline kept, unlike CLHttp's joined lines.
		assertEquals("line1\nline2 a=41", new String(Files.readAllBytes(new File(dir, "fortyone.bin").toPath()), "UTF-8"));
	}
}
