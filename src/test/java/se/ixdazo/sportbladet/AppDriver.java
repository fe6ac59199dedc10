package se.ixdazo.sportbladet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import se.ixdazo.sportbladet.backend.BackendServer;
import se.ixdazo.sportbladet.fotboll.MainActivity;
import se.ixdazo.sportbladet.fotboll.R;
import se.ixdazo.sportbladet.fotboll.StartActivity;

/**
 * Drives the running app as a user does: the launcher's StartActivity of a started app opens the
 * main screen, with the backend stand-in serving the sample feeds; then drawers, menus and taps.
 */
public class AppDriver {

	public final BackendServer server;
	public final MainActivity main;

	private AppDriver(BackendServer server, MainActivity main) {
		this.server = server;
		this.main = main;
	}

	/** A started app (the first run is behind it) on its main screen, today's matches shown. */
	public static AppDriver start() throws Exception {
		BackendServer server = TestBackend.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("appState", Context.MODE_PRIVATE).edit()
				.putBoolean("hasStarted", true).commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity())
				.setup().get();
		AppDriver app = new AppDriver(server, main);
		app.waitForText("Hammarby");
		return app;
	}

	/** The main screen as the intent starts it (the first run's, say), on the running stand-in. */
	public static AppDriver open(BackendServer server, Intent intent) {
		return new AppDriver(server, Robolectric.buildActivity(MainActivity.class, intent).setup().get());
	}

	public void stop() {
		server.stop();
	}

	/** Runs the UI thread's work until the condition holds, for at most 30 seconds. */
	public void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out; the screen shows:\n" + screenText(), System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void waitForText(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screenText().contains(text);
			}
		});
	}

	/** The texts of the visible views, one a line, in layout order. */
	public String screenText() {
		StringBuilder text = new StringBuilder();
		collect(main.getWindow().getDecorView(), text);
		return text.toString();
	}

	/** Opens the left drawer, taps the entry with the title and lets the drawer close. */
	public void leftMenu(String title) throws Exception {
		drawer(Gravity.LEFT, R.id.leftDrawer, title);
	}

	public void rightMenu(String title) throws Exception {
		drawer(Gravity.RIGHT, R.id.rightDrawer, title);
	}

	/** Taps an action bar or options menu item. */
	public void menu(int itemId) throws Exception {
		shadowOf(main).clickMenuItem(itemId);
		idle();
	}

	/** Taps the visible view showing the text: a list row through its list, else its clickable parent. */
	public void tap(String text) throws Exception {
		View view = find(main.getWindow().getDecorView(), text);
		assertTrue("no \"" + text + "\" on the screen:\n" + screenText(), view != null);
		tap(view);
	}

	public void tap(View view) throws Exception {
		for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
			if (child.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) child.getParent();
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				idle();
				return;
			}
			if (child.isClickable()) {
				child.performClick();
				idle();
				return;
			}
		}
		view.performClick();
		idle();
	}

	public void pressBack() throws Exception {
		main.onBackPressed();
		idle();
	}

	public void idle() throws Exception {
		// Lets animations such as a drawer's slide run to their end. A drawer moves in
		// computeScroll, which only drawing calls.
		android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			main.getWindow().getDecorView().draw(canvas);
			Thread.sleep(10);
		}
	}

	private void drawer(int gravity, int listId, String title) throws Exception {
		DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		drawerLayout.openDrawer(gravity);
		idle();
		View row = find(main.findViewById(listId), title);
		assertTrue("no \"" + title + "\" in the drawer", row != null);
		tap(row);
		idle();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}
