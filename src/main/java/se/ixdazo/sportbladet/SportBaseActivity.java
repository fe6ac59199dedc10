package se.ixdazo.sportbladet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ExpandableListView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.data.ArticleInfo;
import se.ixdazo.sportbladet.data.ArticleSection;
import se.ixdazo.sportbladet.data.ArticleSectionList;
import se.ixdazo.sportbladet.data.MatchTvInfo;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.event.DisplayLivePuffEvent;
import se.ixdazo.sportbladet.event.DownloadedMatchTvInfoEvent;
import se.ixdazo.sportbladet.event.TournamentListReadEvent;
import se.ixdazo.sportbladet.service.CachePolicy;
import se.ixdazo.sportbladet.util.AbSportApplication;
import se.ixdazo.sportbladet.util.Cache;
import se.ixdazo.sportbladet.util.JSONFetcher;
import se.ixdazo.sportbladet.util.NavigationDrawerExpandableAdapter;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.SideMenuItem;
import se.ixdazo.sportbladet.util.SportProperties;
import se.ixdazo.sportbladet.util.Statistics;

/**
 * Base of the sport's main screens: the drawer menus, the activity-wide progress, statistics,
 * first-run guidance flags and the downloads that several screens share.
 * <p>
 * The tournament list is kept for the whole process and shared with SportBaseFragment, so a
 * screen created later finds it already read and the list is downloaded once.
 */
public abstract class SportBaseActivity extends BaseActivity {

	private static final Logger log = Logger.getLogger();

	private static final String KEY_INSTRUCTIONS_SHOWN = "instructionsHasBeenShown";
	private static final String KEY_TEAM_MENU_ITEM_SHOWN = "teamMenuItemHasBeenShown";
	private static final String KEY_LAST_LIVE_PUFF_ID = "lastDisplayedLivePuffId";

	protected List<SideMenuItem> leftMenuItems = new ArrayList<SideMenuItem>();
	protected List<SideMenuItem> rightMenuItems = new ArrayList<SideMenuItem>();
	protected ExpandableListView leftMenuListView;
	protected ExpandableListView rightMenuListView;
	/** Null until the subclass builds the menus. */
	protected NavigationDrawerExpandableAdapter leftSideAdapter;
	protected NavigationDrawerExpandableAdapter rightSideAdapter;

	// The shared tournament list. All fields are guarded by TOURNAMENT_LOCK.
	private static final Object TOURNAMENT_LOCK = new Object();
	private static List<Tournament> tournamentList;
	private static String tournamentListUrl;
	private static boolean tournamentListLoading;
	private static File cacheDir;

	// The last match TV list. Guarded by the class.
	private static DownloadedMatchTvInfoEvent matchTvEvent;
	private static String matchTvUrl;
	private static long matchTvLoadedAt;
	private static boolean matchTvLoading;

	// When the live-puff section was last read. Guarded by the class.
	private static String livePuffUrl;
	private static long livePuffLoadedAt;
	private static boolean livePuffLoading;

	public abstract SportProperties getSportProperties();

	/**
	 * Shows the activity-wide progress indicator while a screen loads.
	 */
	public void showTabBarProgress() {
		setSupportProgressBarIndeterminateVisibility(true);
	}

	public void hideTabBarProgress() {
		setSupportProgressBarIndeterminateVisibility(false);
	}

	/** Marks the results entry as current in the menu. Screens without that menu ignore it. */
	public void setResultDrawerSelection() {
	}

	/** Marks the teams entry as current in the menu. Screens without that menu ignore it. */
	public void setTeamDrawerSelection() {
	}

	/** Shows a player's details. Screens that cannot show them ignore it. */
	public void displayPlayerInfo(int playerId, int shirtNumber, String playerFullName, String teamName,
			String teamExternalId) {
		log.debug("Player info for %d not shown by %s", playerId, getClass().getSimpleName());
	}

	public void popBackStack() {
		getSupportFragmentManager().popBackStack();
	}

	protected EventBus getEventBus() {
		return EventBus.getDefault();
	}

	protected void doStatisticsRequest(String page) {
		new Statistics().doStatisticsRequest(this, page);
	}

	protected void displayShortToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void displayLongToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	protected AbSportApplication getAbApplication() {
		return (AbSportApplication) getApplication();
	}

	protected String getDeviceUuid() {
		return getAbApplication().getDeviceUuid();
	}

	// ************************************************************
	// First-run guidance

	protected boolean hasInstructionsBeenShown() {
		return getStatePreferences().getBoolean(KEY_INSTRUCTIONS_SHOWN, false);
	}

	protected void setInstructionsHasBeenShown() {
		getStatePreferences().edit().putBoolean(KEY_INSTRUCTIONS_SHOWN, true).commit();
	}

	protected boolean hasTeamMenuItemBeenShown() {
		return getStatePreferences().getBoolean(KEY_TEAM_MENU_ITEM_SHOWN, false);
	}

	protected void setTeamMenuItemHasBeenShown() {
		getStatePreferences().edit().putBoolean(KEY_TEAM_MENU_ITEM_SHOWN, true).commit();
	}

	// ************************************************************
	// The shared tournament list

	/**
	 * The sport's tournaments with their teams, or null until they have been read. The first call
	 * starts the download in the background, and a TournamentListReadEvent is posted when it has
	 * been read.
	 */
	protected List<Tournament> getTournamentListForSport(String url) {
		return getSharedTournamentList(url, this);
	}

	/**
	 * The tournament list once read, otherwise an empty list. Starts no download.
	 */
	protected List<Tournament> getCurrentTournamentList() {
		synchronized (TOURNAMENT_LOCK) {
			return tournamentList != null ? tournamentList : Collections.<Tournament> emptyList();
		}
	}

	/**
	 * Safe from any thread. A download starts when nothing has been read from this URL and none is
	 * running, so a failed download is tried again on the next call. Until a list from a new URL
	 * has been read, the previous list is returned.
	 */
	static List<Tournament> getSharedTournamentList(final String url, Context context) {
		synchronized (TOURNAMENT_LOCK) {
			if (context != null) {
				cacheDir = context.getApplicationContext().getCacheDir();
			}
			boolean haveListForUrl = tournamentList != null && url != null && url.equals(tournamentListUrl);
			if (!haveListForUrl && !tournamentListLoading && url != null && url.length() > 0) {
				tournamentListLoading = true;
				startTournamentListDownload(url, cacheDir);
			}
			return tournamentList;
		}
	}

	private static void startTournamentListDownload(final String url, final File dir) {
		new Thread("tournament list") {
			@Override
			public void run() {
				List<Tournament> result = null;
				try {
					log.debug("Loading tournament list from url = %s", url);
					JSONObject json = JSONFetcher.getObject(url, dir != null ? Cache.getCacheForDir(dir) : null);
					if (json != null) {
						result = Tournament.createTournamentListFromJson(json, PropertiesHelper.getSportProperties());
					}
				} catch (Exception e) {
					log.error(e, "Failed to read tournament list from url = %s", url);
				}
				synchronized (TOURNAMENT_LOCK) {
					tournamentListLoading = false;
					if (result != null) {
						// Read-only, since every screen shares this one list.
						tournamentList = Collections.unmodifiableList(new ArrayList<Tournament>(result));
						tournamentListUrl = url;
					}
				}
				if (result != null) {
					log.debug("Read %d tournaments", result.size());
					EventBus.getDefault().post(new TournamentListReadEvent());
				} else {
					log.warn("No tournament list from url = %s", url);
				}
			}
		}.start();
	}

	// ************************************************************
	// Match TV list

	/**
	 * Posts a sticky DownloadedMatchTvInfoEvent with the TV list. A list read from the same URL
	 * that the policy still allows is posted again without a download; a failed download posts an
	 * event with an error message.
	 */
	public static void requestMatchTvList(final String url, CachePolicy policy) {
		synchronized (SportBaseActivity.class) {
			if (matchTvLoading) {
				return;
			}
			if (matchTvEvent != null && url != null && url.equals(matchTvUrl) && policy.isStillValid(matchTvLoadedAt)) {
				EventBus.getDefault().postSticky(matchTvEvent);
				return;
			}
			matchTvLoading = true;
		}
		new Thread("match tv list") {
			@Override
			public void run() {
				DownloadedMatchTvInfoEvent event = null;
				try {
					log.debug("Loading match tv list from url = %s", url);
					JSONObject json = JSONFetcher.getObject(url);
					if (json != null) {
						List<MatchTvInfo> list = MatchTvInfo.createMatchTvInfoListFromJson(json);
						event = new DownloadedMatchTvInfoEvent(list);
					}
				} catch (Exception e) {
					log.error(e, "Failed to read match tv list from url = %s", url);
				}
				synchronized (SportBaseActivity.class) {
					matchTvLoading = false;
					if (event != null) {
						matchTvEvent = event;
						matchTvUrl = url;
						matchTvLoadedAt = System.currentTimeMillis();
					}
				}
				if (event == null) {
					event = new DownloadedMatchTvInfoEvent("Kunde inte hämta TV-tiderna");
				}
				EventBus.getDefault().postSticky(event);
			}
		}.start();
	}

	// ************************************************************
	// Live puff

	/**
	 * Reads the live-puff section, unless the policy still allows the last reading, and posts a
	 * DisplayLivePuffEvent for its first article. Each article is posted once: its id is kept,
	 * also across launches, once the event has reached a subscriber.
	 */
	protected void requestLivePuffArticle(final String url, CachePolicy policy) {
		synchronized (SportBaseActivity.class) {
			if (url == null || url.length() == 0 || livePuffLoading) {
				return;
			}
			if (url.equals(livePuffUrl) && policy.isStillValid(livePuffLoadedAt)) {
				return;
			}
			livePuffLoading = true;
		}
		final SharedPreferences prefs = getStatePreferences();
		new Thread("live puff") {
			@Override
			public void run() {
				ArticleInfo puff = null;
				boolean read = false;
				try {
					log.debug("Loading live puff from url = %s", url);
					JSONObject json = JSONFetcher.getObject(url);
					if (json != null) {
						puff = getFirstArticle(ArticleSectionList.createArticleListFromJson(json));
						read = true;
					}
				} catch (Exception e) {
					log.error(e, "Failed to read live puff from url = %s", url);
				}
				synchronized (SportBaseActivity.class) {
					livePuffLoading = false;
					if (read) {
						livePuffUrl = url;
						livePuffLoadedAt = System.currentTimeMillis();
					}
				}
				if (puff == null || prefs.getInt(KEY_LAST_LIVE_PUFF_ID, Integer.MIN_VALUE) == puff.getId()) {
					return;
				}
				EventBus bus = EventBus.getDefault();
				if (bus.hasSubscriberForEvent(DisplayLivePuffEvent.class)) {
					bus.post(new DisplayLivePuffEvent(new DisplayLivePuffEvent.LivePuffArticleInfo(puff)));
					prefs.edit().putInt(KEY_LAST_LIVE_PUFF_ID, puff.getId()).commit();
				} else {
					// Nobody would see it now, so the next request reads the section again.
					log.debug("No one to show live puff %d yet", puff.getId());
					synchronized (SportBaseActivity.class) {
						livePuffUrl = null;
					}
				}
			}
		}.start();
	}

	private static ArticleInfo getFirstArticle(ArticleSectionList sections) {
		for (ArticleSection section : sections.getAllArticleSections()) {
			for (ArticleInfo articleInfo : section.getAllArticles()) {
				return articleInfo;
			}
		}
		return null;
	}
}
