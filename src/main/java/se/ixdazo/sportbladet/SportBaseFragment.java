package se.ixdazo.sportbladet;

import java.lang.reflect.Field;
import java.util.List;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import de.greenrobot.event.EventBus;
import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.AbSportApplication;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.SportProperties;
import se.ixdazo.sportbladet.util.Statistics;

/**
 * Base of the screens the hub shows. The hub calls the navigation hooks (onFragmentResume,
 * reload, homeButtonPressed, onBackPressed); the helpers reach the host activity and application.
 * <p>
 * It creates no arguments Bundle: callers that need one set it themselves, and subclasses
 * handle getArguments() being null. It does not register on the event bus either; subclasses do.
 */
public class SportBaseFragment extends SherlockFragment {

	private static final Logger log = Logger.getLogger();

	/** The screen became the top one again, after another was popped off it. */
	public void onFragmentResume() {
	}

	/** Another screen is about to be pushed over this one. */
	public void onFragmentPause() {
	}

	/** The user asked for fresh data. */
	public void reload() {
	}

	/**
	 * The up button was pressed while this screen was on top. Subclasses that should close call
	 * popBackStack() after this.
	 */
	public void homeButtonPressed() {
	}

	/** Returns true when the screen consumed the back press. */
	public boolean onBackPressed() {
		return false;
	}

	protected void displayPlayerInfo(int playerId, int shirtNumber, String playerFullName, String teamName,
			String teamExternalId) {
		SportBaseActivity activity = getSportBaseActivityOrNull();
		if (activity != null) {
			activity.displayPlayerInfo(playerId, shirtNumber, playerFullName, teamName, teamExternalId);
		}
	}

	protected void popBackStack() {
		SportBaseActivity activity = getSportBaseActivityOrNull();
		if (activity != null) {
			activity.popBackStack();
		}
	}

	protected void showTabBarProgress() {
		SportBaseActivity activity = getSportBaseActivityOrNull();
		if (activity != null) {
			activity.showTabBarProgress();
		}
	}

	protected void hideTabBarProgress() {
		SportBaseActivity activity = getSportBaseActivityOrNull();
		if (activity != null) {
			activity.hideTabBarProgress();
		}
	}

	protected EventBus getEventBus() {
		return EventBus.getDefault();
	}

	protected void doStatisticsRequest(String page) {
		new Statistics().doStatisticsRequest(getActivity(), page);
	}

	protected void doStatisticsRequest(String page, int id) {
		new Statistics().doStatisticsRequest(getActivity(), page, id);
	}

	protected void displayToast(int resId) {
		Activity activity = getActivity();
		if (activity != null) {
			Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
		}
	}

	/** Null when the fragment is detached. */
	protected String getDeviceUuid() {
		AbSportApplication application = getSportApplication();
		return application != null ? application.getDeviceUuid() : null;
	}

	/** Null when the fragment is detached or the application has no image loader. */
	protected ImageDownloader getImageDownLoader() {
		AbSportApplication application = getSportApplication();
		return application != null ? application.getImageDownloader() : null;
	}

	/** Null when the fragment is detached. */
	protected AbSportApplication getSportApplication() {
		Activity activity = getActivity();
		return activity != null ? (AbSportApplication) activity.getApplication() : null;
	}

	protected SportBaseActivity getSportBaseActivity() {
		return (SportBaseActivity) getActivity();
	}

	/** Needs no activity, so worker threads may call it. */
	protected SportProperties getSportProperties() {
		return PropertiesHelper.getSportProperties();
	}

	/**
	 * The sport's shared tournament list with teams, or null until it has been read; a
	 * TournamentListReadEvent follows then. Safe from any thread.
	 */
	protected List<Tournament> getTournamentWithTeamsListForSport(String url) {
		return SportBaseActivity.getSharedTournamentList(url, getActivity());
	}

	/**
	 * Call from onDetach. The support library keeps a detached fragment's child fragment manager,
	 * bound to the old activity, and a fragment that is added again then fails with "No activity"
	 * or reuses stale child fragments. Clearing the field makes the next attach create a new one.
	 */
	protected void resetChildFragmentManager() {
		try {
			Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
			field.setAccessible(true);
			field.set(this, null);
		} catch (NoSuchFieldException e) {
			log.warn(e, "No child fragment manager field to reset");
		} catch (IllegalAccessException e) {
			log.warn(e, "Could not reset the child fragment manager");
		}
	}

	private SportBaseActivity getSportBaseActivityOrNull() {
		Activity activity = getActivity();
		return activity instanceof SportBaseActivity ? (SportBaseActivity) activity : null;
	}
}
