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
		try {
			syncSettings();
			RuntimeEnvironment.getApplication().getSharedPreferences("appState", Context.MODE_PRIVATE).edit()
					.putBoolean("hasStarted", true).commit();
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity())
					.setup().get();
			AppDriver app = new AppDriver(server, main);
			app.waitForText("Hammarby");
			return app;
		} catch (Exception | AssertionError e) {
			// A later test of the run needs the port.
			server.stop();
			throw e;
		}
	}

	/**
	 * The application synced its settings when the test made it, before the stand-in was up. A
	 * later test of the same run finds them flagged as loaded by the test before, so the main
	 * screen would not wait either: sync again, from the stand-in, once the first sync is over
	 * (two at once mix their lists), and wait for it.
	 */
	private static void syncSettings() throws Exception {
		waitForSettingsSync();
		final java.util.concurrent.CountDownLatch synced = new java.util.concurrent.CountDownLatch(1);
		se.ixdazo.sportbladet.util.PropertiesHelper.sync(new Runnable() {
			@Override
			public void run() {
				synced.countDown();
			}
		});
		assertTrue("settings sync timed out", synced.await(30, java.util.concurrent.TimeUnit.SECONDS));
		waitForSettingsSync();
	}

	/** Waits while a thread runs the settings sync's work. */
	private static void waitForSettingsSync() throws Exception {
		String sync = se.ixdazo.sportbladet.util.PropertiesHelper.class.getName() + "$";
		for (boolean running = true; running; ) {
			running = false;
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement frame : stack) {
					running |= frame.getClassName().startsWith(sync) && frame.getMethodName().equals("run");
				}
			}
			Thread.sleep(10);
		}
	}

	/** The main screen as the intent starts it (the first run's, say), on the running stand-in. */
	public static AppDriver open(BackendServer server, Intent intent) {
		return new AppDriver(server, Robolectric.buildActivity(MainActivity.class, intent).setup().get());
	}

	/** Signs out, so that no sign-in outlives its test, and frees the stand-in's port. */
	public void stop() {
		se.ixdazo.sportbladet.spid.SpidPreferences.logout(new Runnable() {
			@Override
			public void run() {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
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

	/** Opens the left drawer, opens the group by its toggle, returns what the drawer shows, closes it. */
	public String leftMenuGroup(String title) throws Exception {
		return drawerGroup(Gravity.LEFT, R.id.leftDrawer, title);
	}

	public String rightMenuGroup(String title) throws Exception {
		return drawerGroup(Gravity.RIGHT, R.id.rightDrawer, title);
	}

	/** Opens the left drawer, opens the group with its toggle button and taps the child entry. */
	public void leftMenu(String group, String child) throws Exception {
		drawerChild(Gravity.LEFT, R.id.leftDrawer, R.id.leftToggleButton, group, child);
	}

	public void rightMenu(String group, String child) throws Exception {
		drawerChild(Gravity.RIGHT, R.id.rightDrawer, R.id.rightToggleButton, group, child);
	}

	/** The entries the action bar's spinner offers, as its drop-down shows them. */
	public java.util.List<String> spinnerItems() {
		java.util.List<String> items = new java.util.ArrayList<String>();
		android.widget.Spinner spinner = findSpinner(main.getWindow().getDecorView());
		assertTrue("no spinner on the screen:\n" + screenText(), spinner != null);
		for (int i = 0; i < spinner.getCount(); i++) {
			StringBuilder text = new StringBuilder();
			collect(spinner.getAdapter().getDropDownView(i, null, spinner), text);
			items.add(text.toString().trim());
		}
		return items;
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

	/**
	 * Touches the visible view showing the text as a finger does: the innermost clickable view
	 * around it takes the touch (a list row with its own click listener too), else its list row.
	 */
	public void touch(String text) throws Exception {
		View view = find(main.getWindow().getDecorView(), text);
		assertTrue("no \"" + text + "\" on the screen:\n" + screenText(), view != null);
		for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
			if (child.isClickable()) {
				child.performClick();
				idle();
				return;
			}
			if (child.getParent() instanceof AdapterView) {
				break;
			}
		}
		tap(view);
	}

	public void pressBack() throws Exception {
		main.onBackPressed();
		idle();
	}

	/** The app is covered for a moment and comes back: the main screen pauses and resumes. */
	public void pauseAndResume() throws Exception {
		android.app.Instrumentation instrumentation = org.robolectric.shadows.ShadowInstrumentation
				.getInstrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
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

	/**
	 * Taps the list row showing the text where the row handles its own clicks: such a row takes
	 * the touch before its list does (tap hands rows to the list's item click).
	 */
	public void tapRow(String text) throws Exception {
		View view = find(main.getWindow().getDecorView(), text);
		assertTrue("no \"" + text + "\" on the screen:\n" + screenText(), view != null);
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	/** The last shown dialog (an alert or a dialog fragment's) that still shows, else null. */
	public android.app.Dialog dialog() {
		java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The texts of the showing dialog, as screenText has the main screen's. */
	public String dialogText() {
		assertTrue("no dialog shows", dialog() != null);
		return textOf(dialog().getWindow().getDecorView());
	}

	/** Taps the view showing the text in the showing dialog. */
	public void tapInDialog(String text) throws Exception {
		assertTrue("no dialog shows", dialog() != null);
		tapIn(dialog().getWindow().getDecorView(), text);
	}

	/** Taps the view showing the text inside root, e.g. another activity's decor view. */
	public void tapIn(View root, String text) throws Exception {
		View view = find(root, text);
		assertTrue("no \"" + text + "\" in:\n" + textOf(root), view != null);
		tap(view);
	}

	/** The texts of the visible views inside root, one a line. */
	public static String textOf(View root) {
		StringBuilder text = new StringBuilder();
		collect(root, text);
		return text.toString();
	}

	/**
	 * Delivers an intent to the running main screen as the system does to a singleTask activity
	 * (a notification's or the browser's): paused, onNewIntent, resumed.
	 */
	public void deliver(android.content.Intent intent) throws Exception {
		android.app.Instrumentation instrumentation = new android.app.Instrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnNewIntent(main, intent);
		instrumentation.callActivityOnResume(main);
		idle();
	}

	/** Shows the activity the main screen started last, which must be of that type. */
	public <T extends android.app.Activity> T started(Class<T> type) throws Exception {
		android.content.Intent intent = shadowOf(main).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		assertTrue("started " + intent.getComponent(), type.getName().equals(intent.getComponent().getClassName()));
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Returns to the main screen from an activity it started for a result, as the system does: the
	 * paused main screen gets the result, then resumes.
	 */
	public void returnFrom(android.app.Activity finished) throws Exception {
		android.app.Instrumentation instrumentation = new android.app.Instrumentation();
		instrumentation.callActivityOnPause(main);
		shadowOf(main).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		instrumentation.callActivityOnResume(main);
		idle();
	}

	/** Has the push service deliver a push to the app, the message's data as string extras. */
	public void push(String... keysAndValues) throws Exception {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.setPackage(main.getPackageName());
		for (int i = 0; i < keysAndValues.length; i += 2) {
			intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
		}
		main.startService(intent);
		runStartedServices();
	}

	/**
	 * Runs the services the app has started, as the system would: each intent goes to the
	 * IntentService the manifest resolves it to. The GCM stand-in's registration reaches
	 * GcmIntentService this way.
	 */
	public void runStartedServices() throws Exception {
		android.app.Application application = RuntimeEnvironment.getApplication();
		android.content.Intent intent;
		while ((intent = shadowOf(application).getNextStartedService()) != null) {
			String name = application.getPackageManager().resolveService(intent, 0).serviceInfo.name;
			Robolectric.buildIntentService(Class.forName(name).asSubclass(android.app.IntentService.class), intent)
					.create().handleIntent().destroy();
		}
		idle();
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

	private String drawerGroup(int gravity, int listId, String title) throws Exception {
		DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		drawerLayout.openDrawer(gravity);
		idle();
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) main.findViewById(listId);
		View row = find(list, title);
		assertTrue("no \"" + title + "\" in the drawer", row != null);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		int group = android.widget.ExpandableListView.getPackedPositionGroup(
				list.getExpandableListPosition(list.getPositionForView(row)));
		if (!list.isGroupExpanded(group)) {
			for (int i = ((ViewGroup) row).getChildCount() - 1; i >= 0; i--) {
				View toggle = ((ViewGroup) row).getChildAt(i);
				if (toggle.isClickable() && toggle.getVisibility() == View.VISIBLE) {
					toggle.performClick();
					break;
				}
			}
			idle();
		}
		StringBuilder text = new StringBuilder();
		collect(list, text);
		drawerLayout.closeDrawer(gravity);
		idle();
		return text.toString();
	}

	private void drawerChild(int gravity, int listId, int toggleId, String group, String child) throws Exception {
		DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		drawerLayout.openDrawer(gravity);
		idle();
		View list = main.findViewById(listId);
		View row = find(list, group);
		assertTrue("no \"" + group + "\" in the drawer", row != null);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		View toggle = row.findViewById(toggleId);
		if (!toggle.isSelected()) { // the adapter marks an open group's toggle
			toggle.performClick();
			idle();
		}
		View childRow = find(list, child);
		assertTrue("no \"" + child + "\" under \"" + group + "\"", childRow != null);
		tap(childRow);
		idle();
	}

	private static android.widget.Spinner findSpinner(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof android.widget.Spinner) {
			return (android.widget.Spinner) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				android.widget.Spinner found = findSpinner(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
