package com.solrarex.mycircle.robo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Server;
import backend.State;

import com.solrarex.mycircle.activity.MainTabActivity;
import com.solrarex.mycircle.activity.WelcomeActivity;

/** What the tests share: a fresh stub server, signing in the way the app does at launch, waiting for background work. */
public final class App {
	private App() {}

	/** Starts stubs/server (once per JVM) with empty state; the SD card is mounted. */
	public static State server() {
		Server.start();
		State.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Server.state();
	}

	/** Saves the phone login and launches the app: WelcomeActivity signs in against the server and opens the main tabs. */
	public static Intent signIn(String phone, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE).edit()
				.putInt("logintype", 0).putInt("loginout", 0).putString("phonenum", phone).putString("pwd", password).commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = nextStarted(welcome);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Runs the main looper (and delayed posts) until cond holds; background threads answer meanwhile. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** A step of a test. */
	public interface Step { void run() throws Exception; }

	/** Runs step while the server answers every request with 503, at least once; then the stub server is back. */
	public static void whileServerFails(Step step) throws Exception {
		Server.stop();
		AtomicBoolean asked = new AtomicBoolean();
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.port", 80)), 0);
		down.createContext("/", x -> {
			asked.set(true);
			x.sendResponseHeaders(503, -1);
			x.close();
		});
		down.start();
		try {
			step.run();
			waitFor(asked::get);
		} finally {
			down.stop(0);
			Server.start();
		}
	}

	/** Waits for the next activity that a screen starts, and takes it. */
	public static Intent nextStarted(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}
}
