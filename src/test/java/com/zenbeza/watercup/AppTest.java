/*
 * Base class for the Robolectric tests. Before every test it starts and resets StandInServer,
 * takes the test's Application and nulls the static singletons of DBManager, VLBleServiceManager
 * and EventBus so that earlier instances are no longer reachable through those fields, then
 * rebuilds the image loader. Subclasses drive screens through the helpers: open builds an activity
 * through its whole setup, type and click act on views by id, and next and waitForStart follow the
 * intents an activity starts. waitFor and idleFor are the only places the main looper's clock
 * moves, so anything the app posts with a delay runs only inside them.
 */
package com.zenbeza.watercup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenbeza.hw.bleservice.VLBleServiceManager;
import com.zenbeza.stubs.server.StandInServer;
import com.zenbeza.watercup.database.proxy.DBManager;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the server stand-in; each test starts from a fresh app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Every account the tests add with server.addAccount gets this password, and signIn types the
	 * same value, so the two must agree.
	 */
	public static final String PASSWORD = "secret12";

	protected StandInServer server;
	protected Application app;

	@Before
	public void setUpHost() throws Exception {
		// reset runs right after start, so every test begins from the server's reset state rather
		// than from what an earlier test added.
		server = StandInServer.start();
		server.reset();
		app = RuntimeEnvironment.getApplication();
		// singletons of the app outlive a test's Application under Robolectric
		clearStatic(DBManager.class, "mInstance");
		clearStatic(VLBleServiceManager.class, "instance");
		clearStatic(EventBus.class, "defaultInstance");
		// The image loader is a singleton too; it is destroyed first so that initImageLoader sets
		// it up again against this test's Application.
		ImageLoader.getInstance().destroy();
		WaterCupApplication.initImageLoader(app);
	}

	/**
	 * Nulls the named static field by reflection. A wrong name throws NoSuchFieldException and
	 * fails setup instead of leaving the old instance in place.
	 */
	private static void clearStatic(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main thread, with its clock moving, until the condition holds. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The deadline is 20 s of real time, while the looper's clock is simulated; each pass
		// moves it 100 ms, so a condition that waits on 1 s of posted delays is met after about
		// ten passes.
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked before any idling, so one that already holds returns at once.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				// fail throws AssertionError, which is what ends the loop on timeout.
				fail("timed out waiting for " + what);
			}
			// The short real sleep lets work on other threads progress between looper steps.
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * setup runs the full create-to-resume sequence, so the returned activity's views are inflated
	 * and its resume logic has run.
	 */
	protected static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** The activity that from started last, started in its turn. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
		// one start; the assertions fail when nothing was started or a different class was.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Building with the same intent passes its extras to the new activity.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void waitForStart(String what, final Activity from, final Class<? extends Activity> cls) throws Exception {
		waitFor(what, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent queued, so a later next or getNextStartedActivity can
				// still take it.
				Intent intent = shadowOf(from).peekNextStartedActivity();
				return intent != null && intent.getComponent().getClassName().equals(cls.getName());
			}
		});
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest toast is compared; a matching toast that a later one replaced
				// would not satisfy this.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static String text(Activity activity, int id) {
		// The cast covers EditText and Button as well, since both extend TextView; an id missing
		// from the layout ends in NullPointerException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, without key events, so only listeners that react to text changes see
	 * it.
	 */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The page of the main screen that holds the view with that id. */
	protected static android.view.View page(MainActivity main, int id) {
		android.view.ViewGroup pager = (android.view.ViewGroup) main.findViewById(R.id.viewpager);
		// Only pages the pager currently holds as children are searched; a page it has not created
		// fails with the AssertionError below.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page holds " + id);
	}

	/** Logs in through the login screen as a stored account; returns the main screen's intent's activity. */
	protected StandInServer.Account signIn(String email) throws Exception {
		// The account is added before logging in so that the server accepts the credentials typed
		// next.
		StandInServer.Account account = server.addAccount(email, PASSWORD);
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.account_edit, email);
		type(login, R.id.pwd_edit, PASSWORD);
		click(login, R.id.login_btn);
		waitForStart("main screen", login, MainActivity.class);
		// waitForStart only peeked, so this takes the main screen's intent off the login screen's
		// queue and it does not linger for later checks.
		shadowOf(login).getNextStartedActivity();
		return account;
	}
}
