package com.talbera.stockdoctor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.talbera.stockdoctor.localcache.core.ImageLoader;
import com.talbera.stockdoctor.utils.MsgBox;
import com.talbera.stockdoctor.utils.StockHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StockServer;

/**
 * Common ground of the tests: a fresh web-service stand-in and a fresh store for each test, and a
 * way to wait for the app's background tasks.
 */
public abstract class AppTest {

	protected StockServer server;

	/** The app's AsyncTasks run one at a time, as AsyncTask.execute does, and are counted. */
	static final ExecutorService worker = Executors.newSingleThreadExecutor();
	static final AtomicInteger running = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		server = StockServer.start();
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			running.incrementAndGet();
			worker.execute(() -> {
				try {
					command.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		// a new process: the app's singletons start empty
		for (Class<?> type : new Class<?>[] { StockHelper.class, ImageLoader.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		MsgBox.toast = null;
		MsgBox.child = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out");
	}

	/** Waits until no task is running and their results have been handed to the main thread. */
	public static void settle() {
		waitUntil(() -> running.get() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Advances the fake clock, as the handlers' delays run on it. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Starts the activity that the given one asked for last. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** The text of the app's last message, or null when it showed none */
	public static String toast() {
		return MsgBox.child == null ? null : MsgBox.child.getText().toString();
	}

	public static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	public static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}
}
