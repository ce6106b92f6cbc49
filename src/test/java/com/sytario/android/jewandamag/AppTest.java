package com.sytario.android.jewandamag;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sytario.android.jewandamag.data.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Runs each test under Robolectric with the stand-in servers up and a database of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StubServer.start();
	}

	@After
	public void closeDatabase() throws Exception {
		OpenHelperManager.getHelper(app, DatabaseHelper.class).close();
		OpenHelperManager.setHelper(null);
		// The next test starts as a new app, with no user of the helper.
		helperUsers().setInt(null, 0);
	}

	/** OpenHelperManager's count of the helper's users, which closes the database when it falls to 0. */
	protected static Field helperUsers() throws Exception {
		Field count = OpenHelperManager.class.getDeclaredField("instanceCount");
		count.setAccessible(true);
		return count;
	}

	protected DatabaseHelper db() {
		return OpenHelperManager.getHelper(app, DatabaseHelper.class);
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs the update with the stand-in servers unreachable; the screen must say so. */
	protected static void assertNoNetworkToast(Runnable update) throws Exception {
		StubServer.stop();
		try {
			update.run();
			waitFor(() -> "Impossible d'actualiser, pas de reseau".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.start();
		}
	}

	/** Home, started as the launcher starts it, once its first launch has stored the bundled feeds. */
	protected Home launchHome() throws Exception {
		final Home home = Robolectric.buildActivity(Home.class).setup().get();
		waitFor(() -> ((ListView) home.findViewById(R.id.list)).getAdapter() != null);
		return home;
	}
}
