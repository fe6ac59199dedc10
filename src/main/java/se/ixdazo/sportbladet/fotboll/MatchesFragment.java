/*
 * Shows football matches for yesterday, today and tomorrow as pages of a ViewPager, with an
 * optional TV page after today. Each load builds one URL per day on the UI thread. A background
 * thread then fetches and parses each day's JSON and keeps only tournaments found in the sport's
 * tournament list. The thread reports back through DownloadHandler, which fills the day fragments
 * on the UI thread. After each load a 15 second poll is armed that reloads only today, skipping
 * parsing when the JSON is unchanged. A CountDownLatch lets the download thread wait for the
 * tournament list, and match IDs requested before data exists are held until the next initial
 * load.
 */
package se.ixdazo.sportbladet.fotboll;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.BaseListFragment;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.MatchBasicInfo;
import se.ixdazo.sportbladet.data.MatchTvInfo;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.event.DownloadedMatchTvInfoEvent;
import se.ixdazo.sportbladet.event.TournamentListReadEvent;
import se.ixdazo.sportbladet.follow.FollowedTournamentsProperties;
import se.ixdazo.sportbladet.service.CachePolicy;
import se.ixdazo.sportbladet.util.AbSportApplication;
import se.ixdazo.sportbladet.util.Cache;
import se.ixdazo.sportbladet.util.GestureAdapter;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.JSONFetcher;
import se.ixdazo.sportbladet.util.MatchStatus;
import se.ixdazo.sportbladet.util.MatchTvListAdapter;
import se.ixdazo.sportbladet.util.MatchesListAdapter;
import se.ixdazo.sportbladet.util.MatchesListSectionedAdapter;
import se.ixdazo.sportbladet.util.MatchesTvSectionedAdapter;
import se.ixdazo.sportbladet.util.OddsUtils;
import se.ixdazo.sportbladet.util.PropertiesHelper;

public class MatchesFragment extends SportBaseFragment
{
	/**
	 * Upper bound the download thread waits on tournamentListDownloadedLatch. After a timeout,
	 * loading continues, and if the sport list is still null, onlyUseSportTournaments keeps every
	 * tournament.
	 */
	private static final int SECONDS_TO_WAIT_FOR_TOURNAMENT_LIST = 20;
	private static final Logger log = Logger.getLogger();

	/**
	 * Static so the static nested MatchDayFragment can reach the image downloader and sport
	 * properties. It is assigned in onActivityCreated, and the nested fragments depend on that
	 * having run.
	 */
	private static AbSportApplication application;

	/**
	 * The ordinal doubles as an index: YESTERDAY=0, TODAY=1, TOMORROW=2 into TITLE_STRING_ID.
	 * TODAY.ordinal() is also today's pager position, because the TV page is inserted after today.
	 */
	private enum DayType implements Serializable
	{YESTERDAY, TODAY, TOMORROW}

	/**
	 * Indexed by DayType ordinal, so this order must match the enum's order.
	 */
	private static int[] TITLE_STRING_ID = {R.string.matches_yesterday, R.string.matches_today,
			R.string.matches_tomorrow};

	/**
	 * Set each time setupGui fills the pages. onFragmentResume compares it with the current date
	 * to choose between a full initial load and a plain reload.
	 */
	private Date lastLoadedTimeStamp;

	private DatePagerAdapter datePagerAdapter;
	private ViewPager viewPager;
	private PagerTabStrip tabStrip;

	/**
	 * Set in onPause so setupPager drops download results that arrive after the fragment has
	 * paused.
	 */
	private boolean isPaused;
	/**
	 * Guards against posting pollerTask twice when several loads finish close together.
	 */
	private boolean pollerPosted;
	/**
	 * True for user-driven loads and false for polls. downloadFailed clears it after one toast, so
	 * a failing load shows the toast once.
	 */
	private boolean showToastAtFailure;

	// We keep JSON data for all three days, to enable early out on unchanged data.
	private Map<DayType, String> jsonCache = new ConcurrentHashMap<DayType, String>();

	/**
	 * Created only while the tournament list is missing. It is counted down and nulled on the main
	 * thread by TournamentListReadEvent, and read once by the download thread.
	 */
	private CountDownLatch tournamentListDownloadedLatch;

	/**
	 * 15 s equals 15000 ms between the end of one load and the next poll of today.
	 */
	private static final long POLL_TIME_MILLIS = TimeUnit.SECONDS.toMillis(15L);
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * pollerTask runs there.
	 */
	private Handler pollerHandler = new Handler();
	private Runnable pollerTask = new Runnable()
	{
		@Override
		public void run()
		{
			doPolling();
		}
	};

	// The currently selected pager page.
	protected int currentPage;

	// Match to show once today's tournaments have been loaded.
	private int pendingTournamentId;
	private int pendingMatchId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setMenuVisibility(true);
	}

    @Override
    public void onStart() {
	    super.onStart();

    }

	public boolean shouldShowOngoingButton()
	{
		// Today is pager index 1 in both page layouts, so this holds with or without the TV page.
		return currentPage == DayType.TODAY.ordinal();
	}

	private void setCurrentPage(int page)
	{
		this.currentPage = page;
		// Every page change goes through here, so subscribers to MatchViewSwitchEvent always see
		// the updated currentPage.
		getEventBus().post(new MatchViewSwitchEvent());
	}

	@Override
	public void onFragmentPause()
	{
		log.debug("MatchesFragment: onFragmentPause()");
		super.onFragmentPause();
		doPause();
	}

	@Override
	public void onFragmentResume()
	{
		log.debug("onFragmentResume");
		super.onFragmentResume();

		// With no data yet, or data from an earlier day, the pager is hidden and all days load as
		// an initial load, which also consumes any pending match. Otherwise a reload keeps the
		// pager visible.
		if (firstTimeLoadingDataToday())
		{
			initialLoadMatchesForAllDays();
		}
		else
		{
			performReload();
		}
	}

	private boolean firstTimeLoadingDataToday()
	{
		return lastLoadedTimeStamp == null || !DateUtils.dateIsToday(lastLoadedTimeStamp);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.activity_matches, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		log.debug("onSaveInstanceState(%s)", outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		application = getSportApplication();

		setupWidgets();
		setupViewPager();
	}

	/**
	 * Opens the match immediately when today's data exists. Otherwise the IDs are parked, and only
	 * loadMatchesForDayInitial turns them into a callback; performReload does not consume them.
	 */
	public void showMatchInfoFor(int tournamentId, int matchId)
	{
		MatchDayFragment fragment = getMatchDayFragmentForToday();
		if (fragment != null && fragment.hasTournaments())
		{
			log.debug("displaying matchId directly...");
			fragment.displayMatchInfoFromId(tournamentId, matchId);
		}
		else
		{
			log.debug("saving matchId in pending");
			pendingTournamentId = tournamentId;
			pendingMatchId = matchId;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		log.debug("onResume");
		doStatisticsRequest("matches");

		// Registered before performReload, so a TournamentListReadEvent arriving while the
		// download thread waits on the latch still releases it.
		getEventBus().register(this);

		performReload();
		// Each resume returns to today. setCurrentPage is called directly so currentPage and the
		// posted event match page 1 whether or not the pager reports a selection.
		viewPager.setCurrentItem(1);
		setCurrentPage(1);

		// The reload finishes asynchronously, so setupPager later sees isPaused as false.
		isPaused = false;
	}

	@Override
	public void onPause()
	{
		log.debug("MatchesFragment: onPause()");
		// A download already running still posts its message, but DownloadHandler drops it because
		// the fragment is no longer resumed.
		getEventBus().unregister(this);
		isPaused = true;
		removePolling();
		super.onPause();
	}

	// ************************************************************
	// We receive a read event when the tournament list has been read.

	@SuppressWarnings("unused")
	public void onEventMainThread(TournamentListReadEvent event)
	{
		// Counted down once and then nulled, so a later load creates a fresh latch only if the
		// tournament list is still missing. An event with no latch is ignored.
		if (tournamentListDownloadedLatch != null)
		{
			log.debug("tournament latch count down");
			tournamentListDownloadedLatch.countDown();
			tournamentListDownloadedLatch = null;
		}
	}

	public void doPause()
	{
		hideProgress();
		removePolling();
	}

	// Crude hack to get a reference of the main matches fragment for today.
	private MatchDayFragment getMatchDayFragmentForToday()
	{
		// Index 1 is today in both pager layouts. Returns null before setupViewPager has created
		// the adapter.
		return (datePagerAdapter != null && datePagerAdapter.getCount() >= 2) ? (MatchDayFragment) datePagerAdapter.getItem(1) : null;
	}

	protected boolean getShowOnlyOngoingMatches()
	{
		return (datePagerAdapter != null && datePagerAdapter.getCount() != 0) && getMatchDayFragmentForToday().onlyShowOngoingMatches;
	}

	protected void toggleOnlyOngoingMatches()
	{
		// The flag lives on today's fragment; setOnlyShowOngoingMatches rebuilds that list at
		// once.
		boolean newShowValue = !getShowOnlyOngoingMatches();
		getMatchDayFragmentForToday().setOnlyShowOngoingMatches(newShowValue);
	}

	// ************************************************************
	// setup and handle polling

	private void setupPolling()
	{
		// Polling is a chain: each finished load (setupGui or downloadFailed) calls this, which
		// posts one poll, and that poll's load calls it again. An invisible fragment breaks the
		// chain until the next load finishes.
		if (!this.isVisible())
		{
			log.debug("Not visible -> stop polling");
			return;
		}
		if (!pollerPosted)
		{
			pollerHandler.postDelayed(pollerTask, POLL_TIME_MILLIS);
			pollerPosted = true;
		}
		log.debug("setup poller");
	}

	private void removePolling()
	{
		pollerHandler.removeCallbacks(pollerTask);
		pollerPosted = false;
		log.debug("remove poller");
	}

	private void doPolling()
	{
		// Cleared first because the posted task has now run, so the setupPolling at the end of
		// this load may post it again.
		pollerPosted = false;
		log.debug("Poll!");
		pollingLoadMatchesForToday();
	}

	// ************************************************************

	private static class DownloadResult
	{
		/**
		 * Runs on the UI thread after the lists are filled. It scrolls lists to the top for a
		 * reload, opens a pending match for an initial load, and is null for polls.
		 */
		public Runnable callback;
		/**
		 * Holds only days with a non-empty list, so a day with unchanged JSON is absent and its
		 * fragment keeps its current contents.
		 */
		public Map<DayType, List<Tournament>> dayMap = new HashMap<DayType, List<Tournament>>();
	}

	// ************************************************************

	private void firstCallFailed()
	{
		// Polling calls clear showToastAtFailure and therefore fail silently.
		if (showToastAtFailure)
		{
			// Handles message -1, which is sent when JSONFetcher runs the runnable passed to it.
			displayToast(R.string.download_slow);
		}
	}

	/**
	 * Handles any message other than 1 or -1. The download thread sends it when at least one day
	 * failed, and it discards that round's results for every day.
	 */
	private void downloadFailed(boolean initialLoad)
	{
		if (showToastAtFailure)
		{
			Toast.makeText(getActivity(), R.string.matches_download_failed, Toast.LENGTH_LONG).show();
			showToastAtFailure = false;
		}

		// Only loads made with initialLoad true replace pages with the no-data view; a failed poll
		// leaves the shown lists in place.
		if (initialLoad)
		{
			// Show the no-data view on every day page.
			for (MatchDayFragment fragment : getDayFragments())
			{
				fragment.showNoDataView();
			}
		}

		// Days that succeeded in this round already stored their JSON in jsonCache but were never
		// shown. Clearing makes the next poll re-parse them instead of treating them as unchanged.
		jsonCache.clear();

		showPager();
		hideProgress();
		// Re-arms polling, so after a failure, today is retried 15 s later while the fragment
		// stays visible.
		setupPolling();
	}

	// ************************************************************

	private void setupPager(DownloadResult result)
	{
		// Results can arrive from a background load after onPause. Filling the pages then is
		// skipped.
		if (isPaused)
		{
			log.debug("aborting setup due to paused fragment");
			return;
		}

		setupGui(result);

		// We need to reload ad-banners every time we read json data (even when no data has changed).
		reloadAds();

		// Notify listeners that loading is done.
		getEventBus().post(new LoadedDoneEvent());
	}

	private void reloadAds()
	{
		for (MatchDayFragment fragment : getDayFragments())
		{
			fragment.reloadAdWebView();
		}
	}

	private void setupGui(DownloadResult result)
	{
		// Recorded before the pages are filled. onFragmentResume uses this date to decide whether
		// the data is from today.
		lastLoadedTimeStamp = new Date();

		for (BaseListFragment baseFragment : getBaseListFragments())
		{
			// Skips the TV page, which gets its data from DownloadedMatchTvInfoEvent instead.
			if (! (baseFragment instanceof MatchDayFragment))
			{
				continue;
			}
			MatchDayFragment fragment = (MatchDayFragment) baseFragment;
			DayType dayType = fragment.getDayType();
			// A day missing from dayMap (unchanged JSON or no tournaments) keeps the list it
			// already shows.
			if (result.dayMap.containsKey(dayType))
			{
				fragment.addTournaments(result.dayMap.get(dayType));
			}

			if (dayType != DayType.TODAY)
			{
				continue;
			}

			// Only today's fragment can open a match from the arguments. The null check matters
			// because getAndClearArgumentValue reads the Bundle without one.
			if (getArguments() != null)
			{
				maybeQueueDisplayMatchView(fragment);
			}
		}

		if (result.callback != null)
		{
			// Runs after every day fragment has its tournaments, so a pending match ID can be
			// found in today's list.
			result.callback.run();
		}

		hideProgress();
		showPager();
		setupPolling();
	}

	// Display the match given by the arguments, if any.
	private void maybeQueueDisplayMatchView(final MatchDayFragment fragment)
	{
		// First retrieve the data, and clear them from arguments.
		final int tournamentId = getAndClearArgumentValue("leagueId");
		final int matchId = getAndClearArgumentValue("matchId");
		// -1 is both getInt's default and the value written back, so a match given in the
		// arguments is opened at most once.
		if (tournamentId == -1 || matchId == -1)
		{
			return;
		}
		log.debug("display match view for id = %d", matchId);

		// Post the display to the handler's queue.
		Handler handler = new Handler();
		// Posted rather than called, so it runs after the current message and after setupGui has
		// finished showing the pager.
		handler.post(new Runnable()
		{
			public void run()
			{
				fragment.displayMatchInfoFromId(tournamentId, matchId);
			}
		});
	}

	/**
	 * Only MatchDayFragment pages; the TV page is filtered out. Returns an empty list before the
	 * adapter exists.
	 */
	private Collection<MatchDayFragment> getDayFragments()
	{
		List<MatchDayFragment> fragments = new ArrayList<MatchDayFragment>();
		if (datePagerAdapter != null)
		{
			int count = datePagerAdapter.getCount();
			for (int i = 0; i < count; i++)
			{
				Fragment fragment = datePagerAdapter.getItem(i);
				if (fragment instanceof MatchDayFragment)
				{
					fragments.add((MatchDayFragment) fragment);
				}
			}
		}
		return fragments;
	}

	private Collection<BaseListFragment> getBaseListFragments()
	{
		List<BaseListFragment> fragments = new ArrayList<BaseListFragment>();
		// Unlike getDayFragments, this includes the TV page and needs datePagerAdapter to already
		// exist.
		int count = datePagerAdapter.getCount();
		for (int i = 0; i < count; i++)
		{
			fragments.add((BaseListFragment) datePagerAdapter.getItem(i));
		}
		return fragments;
	}

	private int getAndClearArgumentValue(final String key)
	{
		Bundle arguments = getArguments();
		// Reads the value and overwrites it with -1. Example: matchId 42 returns 42 once, then -1
		// on every later call.
		int intValue = arguments.getInt(key, -1);
		arguments.putInt(key, -1);
		return intValue;
	}

	// ************************************************************
	// Pager bits and pieces.

	@Override
	public void onDetach()
	{
		super.onDetach();
		resetChildFragmentManager();
	}

	private static class DatePagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Page order is YESTERDAY, TODAY, optional TV, TOMORROW; titles must follow that order, as
		 * createPageTitles does. getItem returns these same instances, so the outer class can
		 * address pages directly.
		 */
		private List<BaseListFragment> fragments;
		private List<String> titles;

		public DatePagerAdapter(FragmentManager fm, List<String> titles)
		{
			super(fm);

			fragments = new ArrayList<BaseListFragment>();
			fragments.add(MatchDayFragment.newInstance(DayType.YESTERDAY));
			fragments.add(MatchDayFragment.newInstance(DayType.TODAY));
			// With the TV feature on, the TV page takes index 2 and tomorrow moves to index 3.
			if (PropertiesHelper.useTvFeature())
			{
				fragments.add(TvListFragment.newInstance());
			}
			fragments.add(MatchDayFragment.newInstance(DayType.TOMORROW));

			this.titles = titles;
		}

		@Override
		public Fragment getItem(int i)
		{
			return fragments.get(i);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles.get(position);
		}
	}

	private static int getStringIdForDayType(DayType dayType)
	{
		return TITLE_STRING_ID[dayType.ordinal()];
	}

	private void setupWidgets()
	{
		viewPager = (ViewPager) getView().findViewById(R.id.matchesPager);
		tabStrip = (PagerTabStrip) getView().findViewById(R.id.pagerTitleStrip);

		if (PropertiesHelper.hasOddsProvider())
		{
			final ImageView adBottom = (ImageView)getView().findViewById(R.id.matches_ad_bottom_button);

			final int imageId = PropertiesHelper.getOddsBottomImageId();
			// An image ID of 0 is treated as no image, and the bottom button is hidden.
			if (imageId == 0)
			{
				adBottom.setVisibility(View.GONE);
			}
			else
			{
				adBottom.setImageResource(imageId);
				adBottom.setVisibility(View.VISIBLE);
			}

			// A single tap and a fling on the bottom button both post ShowOddsAdWebViewEvent.
			GestureDetector gestureScanner = new GestureDetector(getActivity(), new GestureAdapter() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					bottomAdButtonPressed();
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					bottomAdButtonPressed();
					return true;
				}
			});

			View bottomButton = getView().findViewById(R.id.matches_ad_bottom_button);
			bottomButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returns whatever the detector returns, so a touch is consumed only when the
					// detector handles it.
					return gestureScanner.onTouchEvent(event);
				}
			});
		}

		tabStrip.setTabIndicatorColorResource(R.color.actionbar_background);
	}

	private void setupViewPager()
	{
		// An adapter that is already set is kept, along with the page fragments it created.
		if (viewPager.getAdapter() == null)
		{
			datePagerAdapter = new DatePagerAdapter(getChildFragmentManager(), createPageTitles());
			viewPager.setAdapter(datePagerAdapter);
			viewPager.setCurrentItem(DayType.TODAY.ordinal());
			// Setting the limit to the page count keeps every page alive, so a background load can
			// update lists of pages that are not on screen.
			viewPager.setOffscreenPageLimit(datePagerAdapter.getCount());

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageScrollStateChanged(int state)
				{

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{

				}

				@Override
				public void onPageSelected(int position)
				{
					setCurrentPage(position);
				}
			});
		}
	}


	private List<String> createPageTitles()
	{
		// Titles follow the DatePagerAdapter page order, with the TV title inserted at index 2.
		return PropertiesHelper.useTvFeature() ?
				Arrays.asList(getString(getStringIdForDayType(DayType.YESTERDAY)),
						getString(getStringIdForDayType(DayType.TODAY)),
						getString(R.string.matches_tv_today),
						getString(getStringIdForDayType(DayType.TOMORROW))) :
				Arrays.asList(getString(getStringIdForDayType(DayType.YESTERDAY)),
						getString(getStringIdForDayType(DayType.TODAY)),
						getString(getStringIdForDayType(DayType.TOMORROW)));
	}

	private void bottomAdButtonPressed()
	{
		getEventBus().post(new ShowOddsAdWebViewEvent());
	}

	public static class MatchViewSwitchEvent {}
	public static class LoadedDoneEvent {}
	public static class ShowOddsAdWebViewEvent {}

	// ************************************************************

	private void hidePager()
	{
		if (viewPager != null)
		{
			viewPager.setVisibility(View.INVISIBLE);
		}
	}

	private void showPager()
	{
		viewPager.setVisibility(View.VISIBLE);
	}

	private void showProgress()
	{
		showTabBarProgress();
	}

	private void hideProgress()
	{
		hideTabBarProgress();
	}

	// ************************************************************

	@Override
	public void reload()
	{
		// Unlike performReload, which lifecycle callbacks call, this also refreshes the TV list
		// when the feature is on.
		performReload();
		if (PropertiesHelper.useTvFeature())
		{
			requestMatchTvList();
		}
	}

	private void requestMatchTvList()
	{
		// The result comes back as DownloadedMatchTvInfoEvent, which TvListFragment handles.
		MainActivity.requestMatchTvList(PropertiesHelper.getMatchTvInfoUrl(), CachePolicy.CACHE_ONE_HOUR);
	}

	private void performReload()
	{
		log.debug("reload");

		// Scrolls each day list back to its first row once the reloaded data is shown.
		Runnable callback = new Runnable()
		{
			@Override
			public void run()
			{
				// Select first item in every list view.
				for (MatchDayFragment fragment : getDayFragments())
				{
					ListView listView = fragment.getListView();
					if (listView != null)
					{
						if (listView.getCount() > 0)
						{
							listView.setSelection(0);
						}
					}
				}
			}
		};

		showProgress();
		showToastAtFailure = true;
		// Loads every day with initialLoad true, so the unchanged-JSON check is skipped and a
		// reload always re-parses.
		loadMatchesForDay(callback, DayType.values());
	}

	/**
	 * Today uses the current time; other days shift by one calendar day. GregorianCalendar.add
	 * rolls over months, so 31 January plus one gives 1 February.
	 */
	private Date getTimeStampFromDayType(DayType dayType)
	{
		Date date;
		if (dayType == DayType.TODAY)
		{
			date = new Date();
		}
		else
		{
			GregorianCalendar calendar = new GregorianCalendar();
			if (dayType == DayType.YESTERDAY)
			{
				calendar.add(Calendar.DATE, -1);
			}
			else
			{
				calendar.add(Calendar.DATE, 1);
			}
			date = calendar.getTime();
		}
		return date;
	}

	private String getMatchUrlForDate(DayType dayType)
	{
		// The URL is the matches base URL, then "/1/", then the compact date that DateUtils
		// produces for the day.
		String urlDatePart = PropertiesHelper.getMatchesForDateUrl() + "/1/";
		return urlDatePart + DateUtils.getYearMonthDayCompact(getTimeStampFromDayType(dayType));
	}

	private void initialLoadMatchesForAllDays()
	{
		showToastAtFailure = true;

		// Hide pager until the data has been loaded.
		hidePager();
		// Initial load of all days; any pending match becomes a callback that runs after the pages
		// are filled.
		loadMatchesForDayInitial(DayType.values());
		if (PropertiesHelper.useTvFeature())
		{
			requestMatchTvList();
		}
	}

	private void pollingLoadMatchesForToday()
	{
		// Polls are silent and use initialLoad false, so unchanged JSON is skipped and a failure
		// does not blank the pages.
		showToastAtFailure = false;
		loadMatchesForDay(DayType.TODAY);
	}

	private void loadMatchesForDayInitial(DayType... dayTypes)
	{
		Runnable callback = null;
		if (hasPendingMatchView())
		{
			final int tournamentId = pendingTournamentId;
			final int matchId = pendingMatchId;
			pendingTournamentId = 1;
			// Setting pendingMatchId to -1 is enough to make hasPendingMatchView false afterwards,
			// so the pending match is used once.
			pendingMatchId = -1;

			callback = new Runnable()
			{
				@Override
				public void run()
				{
					getMatchDayFragmentForToday().displayMatchInfoFromId(tournamentId, matchId);
				}
			};
		}
		doLoadMatchesForDay(true, callback, dayTypes);
	}

	private boolean hasPendingMatchView()
	{
		// Both IDs must be positive for a match to count as pending.
		return pendingTournamentId > 0 && pendingMatchId > 0;
	}

	private void loadMatchesForDay(DayType... dayTypes)
	{
		// Non-initial load with no callback; only polling uses it.
		doLoadMatchesForDay(false, null, dayTypes);
	}

	private void loadMatchesForDay(Runnable callback, DayType... dayTypes)
	{
		showToastAtFailure = true;
		doLoadMatchesForDay(true, callback, dayTypes);
	}

	/**
	 * Created on the calling UI thread, so handleMessage runs there. The weak reference stops a
	 * queued message from keeping a discarded fragment alive. Message codes: 1 means success with
	 * a DownloadResult, -1 means JSONFetcher's notice, and any other code means failure.
	 */
	private static class DownloadHandler extends Handler
	{
		private boolean initialLoad;
		private WeakReference<MatchesFragment> fragmentRef;

		public DownloadHandler(MatchesFragment fragment, boolean initialLoad)
		{
			this.initialLoad = initialLoad;
			fragmentRef = new WeakReference<MatchesFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg)
		{
			MatchesFragment fragment = fragmentRef.get();
			if (fragment == null)
			{
				log.warn("Got null fragment reference for handler");
				return;
			}

			// Results for a fragment that is not resumed or has no view are dropped.
			if (!fragment.isResumed() || fragment.getView() == null)
			{
				return;
			}

			if (msg.what == 1)
			{
				fragment.setupPager((DownloadResult) msg.obj);
			}
			else if (msg.what == -1)
			{
				fragment.firstCallFailed();
			}
			else
			{
				fragment.downloadFailed(initialLoad);
			}
		}
	}

	private void doLoadMatchesForDay(final boolean initialLoad, final Runnable callback, DayType... dayTypes)
	{
		if (initialLoad)
		{
			// Polls skip the progress indicator.
			showProgress();
		}

		final Handler handler = new DownloadHandler(this, initialLoad);

		// URLs are built before the thread starts, so each day's date is fixed at request time.
		final Map<DayType, String> urlMap = new HashMap<DayType, String>();
		for (DayType dayType : dayTypes)
		{
			urlMap.put(dayType, getMatchUrlForDate(dayType));
		}

		final List<Tournament> tournamentList = getTournamentWithTeamsListForSport(PropertiesHelper.getTournamentsUrl());

		// If we do not have a tournament list, wait for it to load.
		if (tournamentList == null && tournamentListDownloadedLatch == null)
		{
			log.debug("Setting up count down latch");
			tournamentListDownloadedLatch = new CountDownLatch(1);
		}

		// Each load starts its own thread, so overlapping loads can run at once and their results
		// are applied in arrival order.
		new Thread()
		{
			@Override
			public void run()
			{
				waitForTournamentList();

				DownloadResult result = new DownloadResult();
				result.callback = callback;

				boolean atLeastOneFailed = false;
				// Each day is fetched independently, but a single failed day turns the whole round
				// into failure message 0.
				for (DayType dayType : urlMap.keySet())
				{
					try
					{
						List<Tournament> tournaments = getTournamentListForDay(dayType, urlMap.get(dayType));
						// An empty list, whether from unchanged JSON or from no matching
						// tournaments, is left out of dayMap.
						if (! tournaments.isEmpty())
						{
							result.dayMap.put(dayType, tournaments);
						}
					}
					catch (Exception e)
					{
						atLeastOneFailed = true;
					}
				}

				if (atLeastOneFailed)
				{
					handler.sendMessage(handler.obtainMessage(0, null));
				}
				else
				{
					handler.sendMessage(handler.obtainMessage(1, result));
				}
			}

			private void waitForTournamentList()
			{
				// Wait for the latch to finish. The field is read once: the UI thread nulls it when the
				// list arrives.
				CountDownLatch latch = tournamentListDownloadedLatch;
				if (latch != null)
				{
					try
					{
						boolean success = latch.await(SECONDS_TO_WAIT_FOR_TOURNAMENT_LIST, TimeUnit.SECONDS);
						if (!success)
						{
							log.warn("No tournament data before time out");
						}
					}
					catch (InterruptedException e)
					{
						log.warn(e, "Waiting on latch was interrupted");
					}
				}
			}

			private List<Tournament> getTournamentListForDay(DayType dayType, String url) throws Exception
			{
				try
				{
					log.debug("Loading match data from url = %s", url);
					String jsonString = getJson(url);
					if (StringUtils.isEmpty(jsonString))
					{
						throw new IOException("Failed to read json data from url = " + url);
					}

					log.debug("Loaded match tournaments");

					List<Tournament> tournaments;
					// Only non-initial loads compare with the cached JSON. Unchanged JSON yields
					// an empty list, so that day keeps its shown data.
					if (!initialLoad && noChangeInJson(jsonString, jsonCache.get(dayType)))
					{
						tournaments = Collections.emptyList();
					}
					else
					{
						log.debug("Json changed");
						// The cache is written before parsing. If parsing throws, the day fails,
						// and downloadFailed clears the cache anyway.
						jsonCache.put(dayType, jsonString);

						List<Tournament> tournamentsMatches = Tournament.createTournamentListFromSportJson(new JSONObject(jsonString), PropertiesHelper.getSportProperties());
						// The sport list is read again after the latch wait, so a list that
						// arrived during the wait is used for filtering.
						tournaments = onlyUseSportTournaments(getTournamentWithTeamsListForSport(PropertiesHelper.getTournamentsUrl()), tournamentsMatches);
					}
					return tournaments;
				}
				catch (Exception e)
				{
					log.error(e, "Failed to download json data from url = %s", url);
					throw e;
				}
			}

			private String getJson(String url) throws IOException
			{
				return getJson(url, null);
			}

			private String getJson(String url, Cache cache) throws IOException
			{
				// With no cache, the third argument is false. The runnable handed to JSONFetcher
				// sends message -1 to the UI thread.
				return JSONFetcher.getJSONString(url, cache, cache != null, new Runnable()
				{
					@Override
					public void run()
					{
						handler.sendMessage(handler.obtainMessage(-1, null));
					}
				});
			}

			// Keeps the match feed's order, and keeps only tournaments the sport list contains
			// according to Tournament.equals. Without a sport list nothing is filtered out.
			private List<Tournament> onlyUseSportTournaments(List<Tournament> tournamentsSport, List<Tournament> tournamentsMatches)
			{
				if (tournamentsSport == null)
				{
					return tournamentsMatches;
				}
				List<Tournament> commonTournaments = new ArrayList<Tournament>();
				for (Tournament tournament : tournamentsMatches)
				{
					if (tournamentsSport.contains(tournament))
					{
						commonTournaments.add(tournament);
					}
				}
				return commonTournaments;
			}

			private boolean noChangeInJson(String jsonString, String cacheString)
			{
				// A null cache entry never equals the string, so the first JSON for a day is
				// always parsed.
				return jsonString.equals(cacheString);
			}
		}.start();
	}

	// ************************************************************

	public static class MatchDayFragment extends BaseListFragment
	{
		/**
		 * The day type is kept in the fragment arguments, so getDayType still works after the
		 * fragment is recreated.
		 */
		private static final String DAY_TYPE = "dayType";

		private FollowedTournamentsProperties followedManager;

		/**
		 * Null until the first addTournaments, which distinguishes "never loaded" from "loaded but
		 * empty".
		 */
		private List<Tournament> tournaments;
		private OnMatchSelectedListener callback;

		/**
		 * Toggled only on today's fragment through MatchesFragment.toggleOnlyOngoingMatches.
		 */
		private boolean onlyShowOngoingMatches = false;

		public static MatchDayFragment newInstance(DayType dayType)
		{
			MatchDayFragment fragment = new MatchDayFragment();
			Bundle args = new Bundle();
			args.putSerializable(DAY_TYPE, dayType);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onAttach(Activity activity)
		{
			super.onAttach(activity);
			try
			{
				// The host activity must implement OnMatchSelectedListener, or attaching fails
				// with ClassCastException.
				callback = (OnMatchSelectedListener) activity;
			}
			catch (ClassCastException e)
			{
				throw new ClassCastException(activity.toString() + " must implement OnMatchSelectedListener");
			}
		}

		@Override
		protected String getAdUrl()
		{
			return PropertiesHelper.getAdUrl();
		}

		protected ImageDownloader getImageLoader()
		{
			return application.getImageDownloader();
		}

		private DayType getDayType()
		{
			return (DayType) getArguments().getSerializable(DAY_TYPE);
		}

		private boolean hasTournaments()
		{
			return tournaments != null;
		}

		private void setTournaments(List<Tournament> tournaments)
		{
			this.tournaments = tournaments;
		}

		private List<Tournament> getSortedTournaments()
		{
			List<Tournament> sortedTournaments;

			if (!hasTournaments())
			{
				sortedTournaments = Collections.emptyList();
			}
			else
			{
				if (followedManager == null)
				{
					// Created lazily, on first use with data, because it needs the activity.
					followedManager = new FollowedTournamentsProperties(getActivity(), application.getSportsProperties());
				}
				sortedTournaments = Tournament.sortTournaments(tournaments, followedManager.getTournamentIds());
			}
			return sortedTournaments;
		}

		public void addTournaments(List<Tournament> tournaments)
		{
			setTournaments(tournaments);

			// Without a list view the tournaments are only stored; onCreateView builds the list
			// later.
			if (getListView() == null)
			{
				log.debug("addTournaments: listView is null, not updating");
			}
			else
			{
				log.debug("addTournaments: listView is not null, updating");
				updateList();
			}
		}

		private MatchesListSectionedAdapter getAdapter()
		{
			return (MatchesListSectionedAdapter) getListViewAdapter();
		}

		public void updateList()
		{
			if (!isAdded())
			{
				return;
			}

			// The adapter is rebuilt from scratch on every call, starting with an empty adapter.
			getAdapter().clear();

			for (Tournament tournament : getSortedTournaments())
			{
				List<Match> matchesToShow = getMatchesToShow(tournament.getMatches());
				// Tournaments left with no matches after filtering are skipped. With the ongoing
				// filter on, a tournament with no STARTED match disappears.
				if (matchesToShow.isEmpty())
				{
					continue;
				}

				MatchesListAdapter matchAdapter = new MatchesListAdapter(getActivity().getBaseContext(), getImageLoader(),
						new MatchesListAdapter.SelectedMatchListener()
						{
							@Override
							public void matchSelected(Tournament tournament, Match match)
							{
								displayMatchInfo(tournament, match);
							}
						}, application.getSportsProperties(), tournament, matchesToShow);

				String oddsProvider = application.getSportsProperties().getOddsProviderName();
				// The odds header is shown only when OddsUtils finds odds from the configured
				// provider among the shown matches.
				boolean showOddsHeader = OddsUtils.hasOdds(oddsProvider, matchesToShow);
				URI flagURI = application.getCountryFlagUriFromImageName(tournament.getCountry());

				getAdapter().addTournamentSection(tournament, matchAdapter, flagURI, showOddsHeader);
			}

			if (getAdapter().isEmpty())
			{
				// Chooses the empty-state message by mode: "no ongoing matches" when the filter is
				// on, otherwise "no matches".
				hideListView();
				hideNoData();
				if (onlyShowOngoingMatches)
				{
					showNoOngoingMatches();
					hideNoMatches();
				}
				else
				{
					hideNoOngoingMatches();
					showNoMatches();
				}
			}
			else
			{
				showListView();
				hideNoMatches();
				hideNoOngoingMatches();
				hideNoData();
				getAdapter().notifyDataSetChanged();
			}
			log.debug("addList: adapter for %s, count = %s", getDayType(), getAdapter().getCount());
		}

		protected void setOnlyShowOngoingMatches(boolean value)
		{
			this.onlyShowOngoingMatches = value;
			updateList();
		}

		private List<Match> getMatchesToShow(List<Match> matches)
		{
			List<Match> matchesToShow;
			if (!onlyShowOngoingMatches)
			{
				matchesToShow = matches;

			}
			else
			{
				matchesToShow = new ArrayList<Match>();
				for (Match match : matches)
				{
					// Only STARTED counts as ongoing; all other statuses are filtered out.
					if (match.getStatus() == MatchStatus.STARTED)
					{
						matchesToShow.add(match);
					}
				}
			}
			return matchesToShow;
		}

		private boolean isToday()
		{
			return getDayType() == DayType.TODAY;
		}

		private boolean isTodayOrTomorrow()
		{
			return getDayType() == DayType.TODAY || getDayType() == DayType.TOMORROW;
		}

		private boolean showMatchOdds()
		{
			// Yesterday's list is created without odds.
			return isTodayOrTomorrow();
		}

		public void displayMatchInfoFromId(int tournamentId, int matchId)
		{
			// Only today's fragment resolves match IDs, and only once it has data.
			if (!isToday() || !hasTournaments())
			{
				return;
			}

			Tournament tournament = getTournamentFromId(tournamentId);
			Match match = getMatchInfoFromId(tournament, matchId);

			displayMatchInfo(tournament, match);
		}

		private Tournament getTournamentFromId(int tournamentId)
		{
			for (Tournament aTournament : tournaments)
			{
				if (aTournament.getId() == tournamentId)
				{
					return aTournament;
				}
			}
			return null;
		}

		private Match getMatchInfoFromId(Tournament tournament, int matchId)
		{
			if (tournament != null)
			{
				for (Match match : tournament.getMatches())
				{
					if (match.getId() == matchId)
					{
						return match;
					}
				}
			}
			return null;
		}

		private void displayMatchInfo(Tournament tournament, Match match)
		{
			// An unknown tournament or match ID leaves tournament or match null, and nothing is
			// opened.
			if (tournament != null && match != null)
			{
				callback.onMatchSelected(tournament, match.getBasicInfo());
			}
		}

		public interface OnMatchSelectedListener
		{
			public void onMatchSelected(Tournament tournament, MatchBasicInfo matchBasicInfo);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View view = super.onCreateView(inflater, container, savedInstanceState);
			log.debug("Creating view for MatchDayFragment = %s", getDayType());
			// The empty message is the "no matches" text followed by the lowercased page title for
			// this day.
			setMatchesText(container.getContext().getString(R.string.matches_no_matches) + " " +
					StringUtils.toLowerCase(getString(MatchesFragment.getStringIdForDayType(getDayType()))));
			// Tournaments stored by addTournaments before this view existed are shown now.
			if (hasTournaments())
			{
				// Tournaments stored by addTournaments before this view existed are shown here.
				updateList();
			}

			return view;
		}

		@Override
		protected BaseAdapter createListAdapter()
		{
			// showMatchOdds is read once when the adapter is created, so odds columns depend only
			// on the day type.
			return new MatchesListSectionedAdapter(getImageLoader(), showMatchOdds());
		}
	}

	// ************************************************************
	// List fragment for the TV view.

	public static class TvListFragment extends BaseListFragment
	{
		/**
		 * Both adapters are created in createListAdapter. listAdapter holds the TV rows, and
		 * sectionedAdapter wraps it as the list's adapter.
		 */
		private MatchesTvSectionedAdapter sectionedAdapter;
		private MatchTvListAdapter listAdapter;

		public static TvListFragment newInstance()
		{
			return new TvListFragment();
		}

		@Override
		public void onResume()
		{
			super.onResume();
			// A sticky registration delivers the last DownloadedMatchTvInfoEvent on resume, even
			// if it was posted while this page was paused.
			getEventBus().registerSticky(this);
		}

		@Override
		public void onPause()
		{
			super.onPause();
			getEventBus().unregister(this);
		}

		@SuppressWarnings("unused")
		public void onEventMainThread(DownloadedMatchTvInfoEvent event)
		{
			log.debug("DownloadMatchTvInfoEvent, event = %s", event);
			// An event carrying an error message clears the list instead of keeping old rows.
			if (event.hasNoErrorMessage())
			{
				setMatchTvList(event.getTvInfoList());
			}
			else
			{
				setMatchTvList(Collections.<MatchTvInfo>emptyList());
			}

			// Remove the sticky event so it is not delivered again on the next resume.
			EventBus.getDefault().removeStickyEvent(event);
		}

		private void setMatchTvList(List<MatchTvInfo> tvInfoList)
		{
			listAdapter.setMatchTvList(tvInfoList);
			sectionedAdapter.notifyDataSetChanged();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View view = super.onCreateView(inflater, container, savedInstanceState);

			// The footer row opens the TV listings URL in an external viewer.
			View footerView = inflater.inflate(R.layout.list_match_tv_section_footer, getListView(), false);
			footerView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					footerPressed();
				}
			});
			getListView().addFooterView(footerView);

			return view;
		}

		private void footerPressed()
		{
			Uri uri = Uri.parse(PropertiesHelper.getTvNuUrl());
			// ACTION_VIEW lets the system choose an app, such as a browser, for the parsed URI.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

		@Override
		protected BaseAdapter createListAdapter()
		{
			this.listAdapter = new MatchTvListAdapter();
			this.sectionedAdapter = new MatchesTvSectionedAdapter(getString(R.string.matches_today_tv_times_from), listAdapter);
			return sectionedAdapter;
		}

		@Override
		protected String getAdUrl()
		{
			return PropertiesHelper.getAdUrl();
		}
	}
}
