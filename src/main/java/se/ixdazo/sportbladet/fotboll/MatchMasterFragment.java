/*
 * Shows one football match as a header with teams, scores, status text and a progress bar, above a
 * ViewPager of child pages such as highlights, events, statistics, lineup and live web pages. On a
 * full resume the header is filled at once from the MatchBasicInfo argument, then a background
 * thread fetches the match JSON and DownloadHandler hands the result back as message 1 (parsed
 * match), 2 (body unchanged or empty poll response) or 0 (failure). A parsed match updates the
 * header and either refreshes the existing pages or rebuilds the pager when the set of page
 * classes changes. Results 1 and 2 schedule the next poll only for a match dated today, with a
 * delay chosen from kickoff time and end state, and pausing removes any pending poll.
 * cachedMatchInfoJson holds the last parsed body so identical responses skip parsing and page
 * updates.
 */
package se.ixdazo.sportbladet.fotboll;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.android.util.ViewUtils;
import se.ixdazo.sportbladet.ErrorScreen;
import se.ixdazo.sportbladet.data.Article;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.MatchBasicInfo;
import se.ixdazo.sportbladet.data.MatchInfo;
import se.ixdazo.sportbladet.data.Odds;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.TeamPlayer;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.fotboll.footballfield.LineupFactory;
import se.ixdazo.sportbladet.util.GestureAdapter;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.JSONFetcher;
import se.ixdazo.sportbladet.util.MatchEventsSectionedAdapter;
import se.ixdazo.sportbladet.util.MatchOddsListAdapter;
import se.ixdazo.sportbladet.util.MatchStatisticsListAdapter;
import se.ixdazo.sportbladet.util.MatchStatus;
import se.ixdazo.sportbladet.util.MatchStatusDetail;
import se.ixdazo.sportbladet.util.MatchStatusUtils;
import se.ixdazo.sportbladet.util.MatchUtils;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.Statistics;

/**
 * The host activity must implement OnResultShortcutSelectedListener; onAttach throws otherwise,
 * and both team clicks and the results shortcut on the child pages go through that callback.
 */
public class MatchMasterFragment extends BaseFragment {

	private static final Logger log = Logger.getLogger();

	/**
	 * Argument key for the serialized MatchBasicInfo read on each full resume; after every parsed
	 * load the same key is also written into the host activity's intent.
	 */
	public static final String MATCH_INFO = "matchInfoKey";
	public static final String MATCH_ID = "matchId";
	/**
	 * Holds a serialized Tournament in this fragment's arguments, while the name and id keys below
	 * are used in the child pages' arguments.
	 */
	public static final String MATCH_TOURNAMENT = "league";
	public static final String MATCH_TOURNAMENT_ID = "leagueId";
	public static final String MATCH_TOURNAMENT_NAME = "leagueName";

	/**
	 * Latest parsed match, null until the first message 1; team clicks, poll timing and the status
	 * header all check it before use.
	 */
	private Match lastMatchData;

	private ViewPager viewPager;
	private MatchInfoPagerAdapter matchInfoPagerAdapter;

	private int matchId;
	/**
	 * POLL_TIME_BEFORE_MATCH is both the 10-minute poll delay before kickoff and the lead time in
	 * setupPolltime after which the 15-second delay applies.
	 */
	private long POLL_TIME_BEFORE_MATCH = TimeUnit.MINUTES.toMillis(10);
	private long POLL_TIME_DURING_MATCH = TimeUnit.SECONDS.toMillis(15);
	private long POLL_TIME_AFTER_MATCH = TimeUnit.MINUTES.toMillis(15);
	/**
	 * Created lazily on the thread that first schedules a poll and set to null by removePolling,
	 * so pollerTask runs on the main thread's looper.
	 */
	private Handler pollerHandler;
	private TextView matchTime;
	private ProgressBar matchProgress;

	private ImageView homeTeamLogo;
	private TextView homeTeamName;
	private TextView homeTeamScore;
	private View teamScoreSmallView;
	private TextView homeTeamScoreSmall;

	private ImageView awayTeamLogo;
	private TextView awayTeamName;
	private TextView awayTeamScore;
	private TextView awayTeamScoreSmall;

	private TextView scoreDivider;
	private OnResultShortcutSelectedListener callback;

	/**
	 * True between a full resume and the next pause; reload ignores calls while it is false.
	 */
	boolean isActive;
	private Tournament tournament;
	private int tournamentId;
	private String tournamentName;
	private boolean invokedFromResult;
	/**
	 * Pages currently given to the pager adapter; starting empty makes the first successful load
	 * always count as a changed layout and build the pager.
	 */
	private List<BaseMatchFragment> matchViews = Collections.emptyList();
	/**
	 * Last body that was parsed; it is set to "" on resume and null after a failure, and it is
	 * read and written on the download thread.
	 */
	private String cachedMatchInfoJson;

	// fragments
	private MatchNoDataFragment noDataFragment;
	private MatchHighLightsFragment highLightsFragment;
	private MatchEventFragment eventFragment;
	private MatchGoalFragment goalFragment;
	private MatchWebviewFragment coverItLive1Fragment;
	private MatchWebviewFragment coverItLive2Fragment;
	private MatchStatisticsFragment statisticsFragment;
	private MatchLineupFragment lineupFragment;
	/**
	 * When true, the next resume keeps the current screen and only clears the flag instead of
	 * reloading.
	 */
	private boolean doNotReloadOnResume;

	/**
	 * Implemented by the host activity; tournamentId comes from a page's arguments and tournament
	 * from this fragment's arguments, which may be null.
	 */
	public interface OnResultShortcutSelectedListener {
		public void onResultShortcutSelected(int tournamentId);
		public void showTeamFromMatch(Tournament tournament, Team team);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails for hosts that do not implement the interface, and the rethrown
			// exception names the missing interface.
			callback = (OnResultShortcutSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement " + OnResultShortcutSelectedListener.class.getName());
		}
	}

	@Override
	public void onStart() {
		log.debug("MatchMasterFragment.onCreate()");
		super.onStart();
		// Views are looked up here rather than in onCreateView because getView() is only non-null
		// once onCreateView has returned.
		setupWidgets();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void homeButtonPressed() {
		super.homeButtonPressed();
		popBackStack();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_match, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment does not reload, so only the visible match polls the network.
		if (!isHidden()) {
			if (doNotReloadOnResume) {
				doNotReloadOnResume = false;
			} else {
				// Clearing the cache makes the first response after a resume parse and refresh the
				// pages even if the body has not changed since before the pause, because no real
				// body equals "".
				cachedMatchInfoJson = "";

				isActive = true;

				// The header shows names and scores from the arguments before the network answers;
				// with a null status the full-time scores are shown.
				MatchBasicInfo matchInfo = getMatchBasicInfoFromArgument();
				this.matchId = matchInfo.getId();
				new Statistics().doStatisticsRequest(getActivity(), "match", matchId);

				setupMatchInfo(matchInfo, null);
				invokedFromResult = getInvokedFromResultFromArgument();
				tournament = getTournamentFromArgument();
				if (tournament != null) {
					this.tournamentId = tournament.getId();
					this.tournamentName = tournament.getName();
				}
				// Starts the initial load, which shows the tab bar progress until message 0, 1 or
				// 2 arrives.
				initialLoadMatchInfoForCurrentMatchId();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removing the pending poll here, together with the resumed check in DownloadHandler,
		// stops polling while the fragment is off screen.
		removePolling();
		isActive = false;
	}

	@Override
	public void reload() {
		// A pending poll is removed first so the fresh load starts a single new poll chain instead
		// of running next to the old one.
		if (isActive()) {
			removePolling();
			initialLoadMatchInfoForCurrentMatchId();
		}
	}

	private MatchBasicInfo getMatchBasicInfoFromArgument() {
		return (MatchBasicInfo) this.getArguments().getSerializable(MATCH_INFO);
	}

	/**
	 * Writes the latest basic info into the activity's intent under MATCH_INFO, next to the value
	 * the arguments carry.
	 */
	private void storeMatchBasicInfoInIndent(MatchBasicInfo matchInfo) {
		getActivity().getIntent().putExtra(MATCH_INFO, matchInfo);
	}

	Tournament getTournamentFromArgument() {
		return (Tournament) this.getArguments().getSerializable(MATCH_TOURNAMENT);
	}

	private boolean getInvokedFromResultFromArgument() {
		// The same "invokedFromResult" key is passed to the child pages, which hide their results
		// shortcut when it is true.
		return this.getArguments().getBoolean("invokedFromResult");
	}

	private boolean isActive() {
		return isActive;
	}

	private void setupWidgets() {
		viewPager = (ViewPager) getView().findViewById(R.id.matchesPager);
		matchTime = (TextView) getView().findViewById(R.id.matchTime);
		matchProgress = (ProgressBar)getView().findViewById(R.id.matchProgress);

		View homeTeamView = getView().findViewById(R.id.homeTeamView);
		homeTeamLogo = (ImageView) getView().findViewById(R.id.homeTeamLogo);
		homeTeamName = (TextView) getView().findViewById(R.id.homeName);
		homeTeamScore = (TextView) getView().findViewById(R.id.homeScore);

		View awayTeamView = getView().findViewById(R.id.awayTeamView);
		awayTeamLogo = (ImageView) getView().findViewById(R.id.awayTeamLogo);
		awayTeamName = (TextView) getView().findViewById(R.id.awayName);
		awayTeamScore = (TextView) getView().findViewById(R.id.awayScore);

		teamScoreSmallView = getView().findViewById(R.id.teamScoreSmallView);
		awayTeamScoreSmall = (TextView) getView().findViewById(R.id.awayScoreSmall);
		homeTeamScoreSmall = (TextView) getView().findViewById(R.id.homeScoreSmall);

		scoreDivider = (TextView) getView().findViewById(R.id.teamScoreDivider);

		// The bottom odds button is wired up only when an odds provider is configured; otherwise
		// its view is left as the layout defines it.
		if (PropertiesHelper.hasOddsProvider()) {
			ImageView oddsBottomImageView = (ImageView) getView().findViewById(R.id.matches_ad_bottom_button);
			int oddsBottomImageId = PropertiesHelper.getOddsBottomImageId();
			// A resource id of 0 means no image is configured, so the button is hidden rather than
			// shown empty.
			if (oddsBottomImageId == 0) {
				oddsBottomImageView.setVisibility(View.GONE);
			} else {
				oddsBottomImageView.setImageResource(oddsBottomImageId);
				oddsBottomImageView.setVisibility(View.VISIBLE);
			}
			// Both a tap and a fling on the bottom button post the same event to open the odds web
			// view.
			final GestureDetector gestureScanner = new GestureDetector(getActivity(), new GestureAdapter() {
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
					// The listener returns the detector's result, so touches are consumed only
					// when the detector reports a tap or fling.
					return gestureScanner.onTouchEvent(event);
				}
			});
		}

		homeTeamView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				homeTeamPressed();
			}
		});

		awayTeamView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				awayTeamPressed();
			}
		});
	}

	private void homeTeamPressed() {
		// Clicks before the first parsed load do nothing, since the Team objects come only from
		// lastMatchData.
		if (lastMatchData != null) {
			callback.showTeamFromMatch(tournament, lastMatchData.getHomeTeam());
		}
	}

	private void awayTeamPressed() {
		if (lastMatchData != null) {
			callback.showTeamFromMatch(tournament, lastMatchData.getAwayTeam());
		}
	}

	private void bottomAdButtonPressed() {
		getEventBus().post(new MatchesFragment.ShowOddsAdWebViewEvent());
	}

	@Override
	public void onActivityResult(int requestCode, int button, Intent data) {
		if (ErrorScreen.goBackPressed(requestCode, button)) {
			getActivity().finish();
		} else if (ErrorScreen.tryAgainPressed(requestCode, button)) {
			initialLoadMatchInfoForCurrentMatchId();
		}
	}

	private void initiatePolling() {
		// The delay is recomputed on every scheduling, so the interval shrinks to 15 s as kickoff
		// approaches and grows to 15 min once the match has ended.
		long pollTime = setupPolltime();
		log.debug("Using %d millis for poll", pollTime);
		if (pollerHandler == null) {
			pollerHandler = new Handler();
		}
		// A poll still pending is replaced, so two loads that end close together keep one chain.
		pollerHandler.removeCallbacks(pollerTask);
		pollerHandler.postDelayed(pollerTask, pollTime);
		log.debug("setup poller");
	}

	/**
	 * Picks the delay before the next poll. An ended match gives 15 min. Otherwise a missing
	 * match, or a kickoff less than 10 minutes away or already past, gives 15 s, and a later
	 * kickoff 10 min.
	 */
	private long setupPolltime() {
		long pollTime;
		// Example: kickoff at 20:00 and now 19:55 gives 19:50 < 19:55, so 15 s; at 19:40 the test
		// fails and 10 min is used. The ended check below overrides both.
		if (lastMatchData == null || isDateAfter(POLL_TIME_BEFORE_MATCH, lastMatchData.getMatchDate())) {
			pollTime = POLL_TIME_DURING_MATCH;
		} else {
			pollTime = POLL_TIME_BEFORE_MATCH;
		}
		if (lastMatchData != null && lastMatchData.isEnded()) {
			pollTime = POLL_TIME_AFTER_MATCH;
		}
		return pollTime;
	}

	private boolean isDateAfter(long millis, Date date) {
		// True when now is later than the date minus millis, so both the last millis before the
		// date and any time after it count.
		return date.getTime()-millis < System.currentTimeMillis();
	}

	/**
	 * One shared Runnable instance so that removeCallbacks in initiatePolling and removePolling
	 * can find and cancel the pending post.
	 */
	private Runnable pollerTask = new Runnable() {
		@Override
		public void run() {
			doPolling();
		}
	};

	private void removePolling() {
		if (pollerHandler != null) {
			pollerHandler.removeCallbacks(pollerTask);
		}
		// Dropping the handler lets the next initiatePolling create a fresh one.
		pollerHandler = null;
		log.debug("remove poller");
	}

	private void doPolling() {
		log.debug("Poll!");
		// A poll is a non-initial load: no progress indicator, and a null response counts as no
		// new data; the next poll is scheduled only from matchLoaded or noNewData, so
		// downloadFailed ends the chain.
		loadMatchInfoForCurrentMatchId();
	}

	private void hideLoader() {
		hideTabBarProgress();
	}

	private void showLoader() {
		showTabBarProgress();
	}

	protected static Bitmap homeLogoBitmap;
	protected static Bitmap awayLogoBitmap;

	public static Bitmap getHomeLogoBitmap() {
		return homeLogoBitmap;
	}

	protected static Bitmap getAwayLogoBitmap() {
		return awayLogoBitmap;
	}

	private void downloadFailed() {
		// A failed load shows a toast and replaces every page with the single load-failed page.
		Toast.makeText(getActivity(), R.string.match_download_failed, Toast.LENGTH_LONG).show();
		setupLoadFailedViewPager();
		hideLoader();
	}

	private void noNewData(MatchInfo matchInfo) {
		// With no new JSON the header status is still recomputed from lastMatchData and the poll
		// chain continues.
		setupMatchStatus();
		setupPollingIfMatchIsToday();
		if (matchInfo.initialLoad) {
			hideLoader();
		}
	}

	private boolean isMatchToday() {
		// False before the first parsed load, so polling only starts after a match has been parsed
		// and found to be dated today.
		return lastMatchData != null && DateUtils.dateIsToday(lastMatchData.getMatchDate());
	}

	private void setupPollingIfMatchIsToday() {
		if (isMatchToday()) {
			initiatePolling();
		}
	}

	private void matchLoaded(MatchInfo matchInfo) {
		// lastMatchData is stored before the steps below because the status header and the poll
		// delay both read it.
		if (matchInfo != null && matchInfo.match != null) {
			lastMatchData = matchInfo.match;
			setupViewPager(matchInfo);
			Match match = matchInfo.match;
			// Passes the fresh basic info to storeMatchBasicInfoInIndent, which puts it into the
			// activity's intent under MATCH_INFO.
			storeMatchBasicInfoInIndent(matchInfo.match.getBasicInfo());
			log.debug("Match loaded = %s", match);
			setupMatchInfo(match.getBasicInfo(), match.getStatus());
			setupTeamLogos(match.getBasicInfo());
			setupMatchStatus();
			setupPollingIfMatchIsToday();
		}
		if (matchInfo.initialLoad) {
			hideLoader();
		}
	}

	private void setupMatchInfo(MatchBasicInfo match, MatchStatus status) {
		if (match != null) {
			homeTeamName.setText(match.getHomeTeam().getName());
			awayTeamName.setText(match.getAwayTeam().getName());

			// Only a STARTED status shows the running score; any other status, including null from
			// onResume, shows the full-time or over-time score.
			if (status != null && status == MatchStatus.STARTED) {
				setScore(homeTeamScore, match.getCurrentHomeScore());
				setScore(awayTeamScore, match.getCurrentAwayScore());
			} else {
				setScore(homeTeamScore, match.getFullTimeOrOverTimeHomeScore());
				setScore(awayTeamScore, match.getFullTimeOrOverTimeAwayScore());
			}
			scoreDivider.setText(R.string.match_versus);
		}
	}

	private void setupTeamLogos(MatchBasicInfo match) {
		loadTeamLogo(homeTeamLogo, match.getHomeTeam());
		loadTeamLogo(awayTeamLogo, match.getAwayTeam());
	}

	private void loadTeamLogo(ImageView imageView, Team team){
		// The large logo URL is built from the team's external id, and the downloader places the
		// image into the given view.
		String imageUrl = PropertiesHelper.getTeamLogoBigUrlForExternalId(team.getExternalId());
		getImageDownLoader().downloadImage(ImageDownloader.createUri(imageUrl), imageView);
	}

	private void setupMatchStatus() {
		if (lastMatchData != null) {
			setupMatchStatusColors(lastMatchData);
			setupMatchStatusTexts(lastMatchData);
			setupMatchStatusProgress(lastMatchData);
		}
	}

	private void setupMatchStatusColors(Match match) {
		// One colour from MatchStatusUtils is applied to the divider, both scores and the time
		// text so they always match.
		int fontColor = MatchStatusUtils.getTimeColorId(match);
		setTextColor(scoreDivider, fontColor);
		setTextColor(homeTeamScore, fontColor);
		setTextColor(awayTeamScore, fontColor);
		setTextColor(matchTime, fontColor);
		// Checks run in this order, so a match that is both not started and cancelled gets the
		// not-started background.
		if (match.isNotStarted() || match.isPostPoned()) {
			setMatchProgressBackground(matchProgress, R.drawable.match_progress_not_started);
		} else if (match.isEnded()) {
			setMatchProgressBackground(matchProgress, R.drawable.match_progress_ended);
		} else if (match.isCancelled()) {
			setMatchProgressBackground(matchProgress, R.drawable.match_progress_cancelled);
		} else if (match.isPaused()) {
			setMatchProgressBackground(matchProgress, R.drawable.match_progress_paused);
		} else {
			setMatchProgressBackground(matchProgress, R.drawable.match_progress_live);
		}
	}

	/**
	 * Shows minute for active match
	 */
	private void setupMatchStatusTexts(Match match) {
		// The default is the time text visible and the small score row invisible; only the
		// extra-time or penalties branch below switches them.
		setScoreSmallVisibility(false);
		if (match.isNotStarted()) {
			// A not-started match shows the status name if cancelled, the kickoff time if dated
			// today, and otherwise its day and month.
			if (match.isCancelled()) {
				matchTime.setText(match.getStatus().getNameId());
			} else if(isMatchToday()){
				matchTime.setText(match.getMatchTime());
			} else {
				matchTime.setText(DateUtils.getDayMonth(match.getMatchDate()));
			}
		}else {
			MatchStatusDetail detailedStatus = match.getStatusDetail();
			// Without a detailed status only the general status name is shown.
			if (detailedStatus == null) {
				matchTime.setText(match.getStatus().getNameId());
			} else {
				if (MatchStatusUtils.isInPeriod(detailedStatus)) {
					// Example: a period long name followed by a space and the current minute, as
					// returned by MatchUtils.getMatchMinute.
					matchTime.setText(getStatusLongName(detailedStatus) + " " + MatchUtils.getMatchMinute(match));
				} else if (match.isEndedAfterExtraTime() || match.isEndedAfterPenalties()) {
					// After extra time or penalties the small score row replaces the time text,
					// showing getHomeScore and getAwayScore below the main score.
					setScoreSmallVisibility(true);
					setScore(homeTeamScoreSmall, match.getHomeScore());
					setScore(awayTeamScoreSmall, match.getAwayScore());
				} else {
					matchTime.setText(detailedStatus.getLongNameId());
				}
			}
		}
	}

	private void setScoreSmallVisibility(boolean smallScoreVisible) {
		// INVISIBLE rather than GONE keeps the space of the hidden view, so the header does not
		// shift when the two swap.
		teamScoreSmallView.setVisibility(smallScoreVisible ? View.VISIBLE :  View.INVISIBLE);
		matchTime.setVisibility(smallScoreVisible ? View.INVISIBLE : View.VISIBLE);
	}

	private String getStatusLongName(MatchStatusDetail detailedStatus) {
		return getResources().getString(detailedStatus.getLongNameId());
	}

	private void setupMatchStatusProgress(Match match) {
		// A postponed match or a full-progress status fills the bar; a null detail that matches
		// neither of the later cases leaves the bar as it was.
		if (match.isPostPoned() || MatchStatusUtils.isFullProgressStatus(match.getStatusDetail())) {
			setProgress(100);
		} else {
			MatchStatusDetail detailedStatus = match.getStatusDetail();
			if (MatchStatusUtils.isAlmostFullProgressStatus(detailedStatus)) {
				setProgressUpToAlmostFull(100);
			} else if (detailedStatus != null && detailedStatus.isActivePeriod()) {
				long matchMinute = MatchUtils.getMatchMinuteValue(match);
				// Minutes are scaled to a 90-minute match and then capped at 97 by
				// setProgressUpToAlmostFull.
				setProgressUpToAlmostFull(convertMinuteToPercentage(matchMinute));
			} else if (detailedStatus != null && detailedStatus.isHalftime()) {
				// Halftime shows exactly half the bar.
				setProgressUpToAlmostFull(50);
			}
		}
	}

	private int convertMinuteToPercentage(long matchMinute) {
		// The cast applies to the minute before the multiply and the division truncates. Example:
		// minute 45 gives 4500 / 90 = 50, and minute 120 gives 133, which the caller caps at 97.
		return (int) matchMinute * 100 / 90;
	}

	private void setProgressUpToAlmostFull(int progressValue) {
		// Capping at 97 keeps the full bar for the statuses that call setProgress(100) directly.
		setProgress(Math.min(97, progressValue));
	}

	private void setProgress(int value) {
		ViewUtils.setProgress(matchProgress, value, 100);
	}

	private void setTextColor(TextView textField, int fontColorId) {
		textField.setTextColor(getResources().getColor(fontColorId));
	}

	private void setMatchProgressBackground(ProgressBar matchProgress, int drawableId) {
		ViewUtils.setProgressDrawable(matchProgress, getResources().getDrawable(drawableId));
	}

	private void setupLoadFailedViewPager() {
		BaseMatchFragment matchFragment = LoadFailedFragment.createMatchFragment(getActivity(), tournamentName);
		// The load-failed page is the pager's only page until a later load rebuilds it.
		matchInfoPagerAdapter = new MatchInfoPagerAdapter(getChildFragmentManager(), Arrays.asList(matchFragment));
		viewPager.setAdapter(matchInfoPagerAdapter);
		// The next load builds the pages anew, also from an unchanged body: the kept ones are gone.
		matchViews = Collections.emptyList();
		highLightsFragment = null;
		eventFragment = null;
		goalFragment = null;
		// With no cached body the next response always counts as changed and is parsed.
		cachedMatchInfoJson = null;
	}

	private void setupViewPager(MatchInfo matchInfo) {
		log.debug("initializing pager");
		// createMatchFragments first updates the page fields, then setupFragmentViews builds the
		// candidate list that is compared by class with the pages now shown.
		createMatchFragments(matchInfo);
		List<BaseMatchFragment> fragmentViews = setupFragmentViews();
		if (hasMatchViewConfigurationChanged(fragmentViews)) {
			// store current fragment
			BaseMatchFragment currentFragment = getCurrentFragmentOrNull();
			matchViews = fragmentViews;
			// must reload all fragments
			loadMatchInfoFragments(matchInfo);
			matchInfoPagerAdapter = new MatchInfoPagerAdapter(getChildFragmentManager(), matchViews);
			viewPager.setAdapter(matchInfoPagerAdapter);
			// Keeping size - 1 pages off screen keeps every page alive; for a single page the
			// value 0 is raised to 1 by ViewPager.
			viewPager.setOffscreenPageLimit(matchViews.size() - 1);
			// restore current fragment
			if (currentFragment != null) {
				// The earlier page is found again by class, so if that page class is gone the
				// pager opens at position 0.
				int newPosition = getFragmentIndex(currentFragment);
				viewPager.setCurrentItem(newPosition);
			}
		} else {
			// only update info
			loadMatchInfoFragments(matchInfo);
		}
	}

	private boolean hasMatchViewConfigurationChanged(List<BaseMatchFragment> fragmentViews) {
		// Pages match only when the same classes appear in the same order. Example: [NoData,
		// Statistics] against [Event, Statistics] differs at index 0, so the pager is rebuilt.
		if (matchViews.size() == fragmentViews.size()) {
			for (int i = 0, n = fragmentViews.size(); i < n; i++) {
				if (fragmentViews.get(i).getClass() != matchViews.get(i).getClass()) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	private BaseMatchFragment getCurrentFragmentOrNull() {
		if (matchViews.size() == 0) {
			return null;
		} else {
			// The current item indexes the old list, which is only read here, before matchViews is
			// replaced.
			return matchViews.get(viewPager.getCurrentItem());
		}
	}

	private int getFragmentIndex(BaseMatchFragment fragment) {
		for (int i = 0, n = matchViews.size(); i < n; i++) {
			if (matchViews.get(i).getClass() == fragment.getClass()) {
				return i;
			}
		}
		// Falls back to the first page when no page of that class exists.
		return 0;
	}

	private void createMatchFragments(MatchInfo matchInfo) {
		Match match = matchInfo.match;
		// Highlights, event and goal pages are created once and kept across loads, so they stay
		// even if later data lacks their content.
		if (match.hasHighLights() && highLightsFragment == null) {
			highLightsFragment = MatchHighLightsFragment.createMatchFragment(getActivity(), tournamentName, tournamentId, invokedFromResult);
		}
		if (match.hasEvents() && eventFragment == null) {
			eventFragment = MatchEventFragment.createMatchFragment(getActivity());
		}
		// A goal page is made only when the match has no events, so at most one of the event and
		// goal pages is created per load.
		if (!match.hasEvents() && match.hasGoals() && goalFragment == null) {
			goalFragment = MatchGoalFragment.createMatchFragment(getActivity(), tournamentName, tournamentId, invokedFromResult);
		}
		// Statistics and lineup pages are made anew on each load that has such data, but since
		// layouts are compared by class the new instance only enters the pager when the page
		// layout changes.
		if (match.hasStatistics()) {
			statisticsFragment = MatchStatisticsFragment.createMatchFragment(getActivity());
		}
		if (match.hasTeamPlayers()) {
			lineupFragment = MatchLineupFragment.createMatchFragment(getActivity(), tournamentName);
		}
		setupCoverItLiveFragments(matchInfo);
		// The no-data page is added when neither an event nor a goal page exists.
		if (eventFragment == null && goalFragment == null) {
			noDataFragment = MatchNoDataFragment.createMatchFragment(getActivity(), tournamentName, tournamentId, invokedFromResult);
		}
	}

	private void setupCoverItLiveFragments(MatchInfo matchInfo) {
		String liveTitleString = getString(R.string.match_cover_it_live);
		if (coverItLive1Fragment == null) {
			// At most two live pages exist, one for each of the first two URLs; a page is only
			// made while its field is still null.
			coverItLive1Fragment = createCoverItLiveFragment(matchInfo.coverItLiveUrls, 0, liveTitleString);
		}
		if (coverItLive2Fragment == null) {
			coverItLive2Fragment = createCoverItLiveFragment(matchInfo.coverItLiveUrls, 1, liveTitleString);
		}
	}

	private MatchWebviewFragment createCoverItLiveFragment(List<String> coverItLiveUrls, int index, String titleString) {
		// Returns null when the list holds no URL at this index, so that page is left out.
		if (index >= coverItLiveUrls.size()) {
			return null;
		} else {
			return MatchWebviewFragment.createMatchFragment(coverItLiveUrls.get(index), titleString);
		}
	}

	private List<BaseMatchFragment> setupFragmentViews() {
		// The order of these calls fixes the tab order: no data, highlights, events, goals, the
		// two live pages, statistics, lineup.
		List<BaseMatchFragment> pages = new ArrayList<BaseMatchFragment>();
		addFragmentIfNotNull(pages, noDataFragment);
		addFragmentIfNotNull(pages, highLightsFragment);
		addFragmentIfNotNull(pages, eventFragment);
		addFragmentIfNotNull(pages, goalFragment);
		addFragmentIfNotNull(pages, coverItLive1Fragment);
		addFragmentIfNotNull(pages, coverItLive2Fragment);
		addFragmentIfNotNull(pages, statisticsFragment);
		addFragmentIfNotNull(pages, lineupFragment);
		return pages;
	}

	private void addFragmentIfNotNull(List<BaseMatchFragment> pages, BaseMatchFragment fragment) {
		if (fragment != null) {
			pages.add(fragment);
		}
	}

	private void loadMatchInfoFragments(MatchInfo matchInfo) {
		for (BaseMatchFragment fragment : matchViews) {
			// Each page receives this fragment and the whole MatchInfo and picks out what it
			// shows.
			fragment.loadMatchInfoData(this, matchInfo);
		}
	}

	private void setScore(TextView scoreView, int score) {
		String scoreText = Integer.toString(score);
		scoreView.setText(scoreText);
	}

	/**
	 * Fills the shared match info block, with round name, date and time, venue and referee, inside
	 * a page's view; used by the no-data and highlights pages.
	 */
	private static class MatchInfoView {
		private String tournamentName;
		private TextView matchNameTextView;
		private TextView matchDateTextView;
		private View matchVenueView;
		private TextView matchVenue;
		private View matchRefereeView;
		private TextView matchReferee;

		public MatchInfoView(View rootView, String tournamentName) {
			this.tournamentName = tournamentName;
			matchNameTextView = (TextView)rootView.findViewById(R.id.matchInfoMatchName);
			matchDateTextView = (TextView)rootView.findViewById(R.id.matchInfoMatchDate);
			matchVenueView = rootView.findViewById(R.id.matchInfoVenueView);
			matchVenue = (TextView)rootView.findViewById(R.id.matchInfoVenue);
			matchRefereeView = rootView.findViewById(R.id.matchInfoRefereeView);
			matchReferee = (TextView)rootView.findViewById(R.id.matchInfoReferee);
		}

		public void setMatchInfo(Match match) {
			if (match != null) {
				matchNameTextView.setText(formatMatchRoundName(match));
				matchDateTextView.setText(DateUtils.getFullDateHourMinute(match.getMatchDate()));
				matchReferee.setText(match.getReferee());

				// Venue and referee rows are hidden entirely when the match lacks that value.
				if (match.hasVenue()) {
					matchVenue.setText(match.getVenue());
					matchVenueView.setVisibility(View.VISIBLE);
				} else {
					matchVenueView.setVisibility(View.GONE);
				}

				if (match.hasReferee()) {
					matchReferee.setText(match.getReferee());
					matchRefereeView.setVisibility(View.VISIBLE);
				} else {
					matchRefereeView.setVisibility(View.GONE);
				}
			}
		}

		private String formatMatchRoundName(Match match) {
			// Round -1 shows only the tournament name; otherwise the round number is appended
			// after ", Omgång ", as in name, Omgång 5.
			if (match.getRound() == -1) {
				return tournamentName;
			} else {
				return tournamentName + ", Omgång " + match.getRound();
			}
		}
	}

	/**
	 * Fragment for failed loads
	 */
	public static class LoadFailedFragment extends BaseMatchFragment {

		/**
		 * The page gets the status title and the league name; its layout only shows the
		 * download-failed message.
		 */
		public static BaseMatchFragment createMatchFragment(Context context, String leagueName) {
			BaseMatchFragment fragment = addTitle(context, R.string.match_status, new LoadFailedFragment());
			fragment.getArguments().putString(MATCH_TOURNAMENT_NAME, leagueName);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			log.debug("onCreateView");
			return inflater.inflate(R.layout.fragment_download_failed, container, false);
		}
	}

	/**
	 * Fragment for missing data, counts down to the start of the match.
	 */
	public static class MatchNoDataFragment extends BaseMatchFragment {

		/**
		 * Fires every second on the Timer's own thread and is cancelled and set to null on pause
		 * or once kickoff has passed.
		 */
		private Timer timer;

		private Match match;

		private TextView daysTextView;

		private TextView hoursTextView;

		private TextView minutesTextView;

		private TextView secondsTextView;

		private TextView infoTextView;
		private LinearLayout countDownView;
		private LinearLayout oddsView;
		private LinearLayout oddsContents;
		private ImageView oddsLogoView;
		private MatchInfoView matchInfoView;

		public static MatchNoDataFragment createMatchFragment(Context context,
				String leagueName,
				int leagueId,
				boolean invokedFromResult) {
			MatchNoDataFragment fragment = addTitle(context, R.string.match_status, new MatchNoDataFragment());
			fragment.getArguments().putString(MATCH_TOURNAMENT_NAME, leagueName);
			fragment.getArguments().putInt(MATCH_TOURNAMENT_ID, leagueId);
			fragment.getArguments().putBoolean("invokedFromResult", invokedFromResult);
			return fragment;
		}

		private void updateContents() {
			// Does nothing until a match has arrived; views are assumed to exist, which
			// loadMatchInfoData checks and onCreateView ensures.
			if (match != null) {
				matchInfoView.setMatchInfo(match);
				oddsContents.removeAllViews();

				List<Odds> oddsForBooker = getOddsForGivenProvider(match.getOdds());
				// With no odds from the configured provider the odds list is hidden and the
				// provider banner is shown only when a provider exists.
				if (oddsForBooker.isEmpty()) {
					oddsView.setVisibility(View.GONE);
					if (!PropertiesHelper.hasOddsProvider()) {
						oddsLogoView.setVisibility(View.GONE);
					} else {
						oddsLogoView.setVisibility(View.VISIBLE);
					}
				} else {
					MatchOddsListAdapter oddsListAdapter = new MatchOddsListAdapter(oddsForBooker, PropertiesHelper.getOddsPrematchBannerId());
					for (int i = 0, n = oddsListAdapter.getCount(); i < n; i++) {
						// Rows are taken from the adapter one by one and added straight into the
						// LinearLayout instead of being shown in a list view.
						oddsContents.addView(oddsListAdapter.getView(i, null, oddsContents));
					}
					oddsLogoView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void loadMatchInfoData(MatchMasterFragment mainMatchFragment, MatchInfo matchInfo) {
			super.loadMatchInfoData(mainMatchFragment, matchInfo);
			match = matchInfo.match;
			// If the view does not exist yet, onCreateView shows the stored match when it calls
			// updateContents.
			if (oddsContents != null) {
				updateContents();
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			pauseCounter();
		}

		@Override
		public void onResume() {
			super.onResume();
			setupCounter();
			// A missing match also counts as started, so the page then shows the missing-info text
			// instead of a countdown.
			if (hasMatchStartTimePassed(match)) {
				matchStartTimeHasPassed();
			} else {
				// The countdown is laid out and shown only after the next layout pass, when the
				// children's widths are known.
				adjustCountDownLayout(countDownView);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			log.debug("onCreateView");
			View view = inflater.inflate(R.layout.fragment_match_no_data, container, false);

			countDownView = (LinearLayout) view.findViewById(R.id.countDownView);
			daysTextView = (TextView) view.findViewById(R.id.daysCountDown);
			infoTextView = (TextView) view.findViewById(R.id.textInfo);
			hoursTextView = (TextView) view.findViewById(R.id.hoursCountDown);
			minutesTextView = (TextView) view.findViewById(R.id.minutesCountDown);
			secondsTextView = (TextView) view.findViewById(R.id.secondsCountDown);

			oddsLogoView = (ImageView)view.findViewById(R.id.oddsLogo);
			oddsView = (LinearLayout) view.findViewById(R.id.oddsView);
			oddsContents = (LinearLayout) view.findViewById(R.id.oddsContents);

			View resultAndTableShortCut = view.findViewById(R.id.resultAndTableShortCut);
			// Opened from the results list, the shortcut back to results and table is hidden.
			boolean invokedFromResult = getArguments().getBoolean("invokedFromResult");
			if (invokedFromResult) {
				resultAndTableShortCut.setVisibility(View.GONE);
			} else {
				resultAndTableShortCut.setVisibility(View.VISIBLE);
				resultAndTableShortCut.setOnClickListener(new TableShortCutListener());
			}
			String leagueName = getArguments().getString(MATCH_TOURNAMENT_NAME);
			matchInfoView = new MatchInfoView(view, leagueName);
			OddsListener listener = new OddsListener();
			oddsLogoView.setOnClickListener(listener);
			int oddsBannerImageId = PropertiesHelper.getOddsBannerId();
			// An id of 0 means no banner image, so the banner is hidden.
			if (oddsBannerImageId == 0) {
				oddsLogoView.setVisibility(View.GONE);
			} else {
				oddsLogoView.setImageResource(oddsBannerImageId);
			}
			oddsView.setOnClickListener(listener);
			updateContents();
			return view;
		}

		private void adjustCountDownLayout(final ViewGroup view) {
			view.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// The listener removes itself on the first callback so the children
							// are resized only once per resume.
							view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							equallySpaceChildren(view);
							updateCounter();
							makeCountDownViewVisible();
						}

					});
		}

		private void makeCountDownViewVisible() {
			// Posting delays the reveal until after the current layout pass has finished.
			countDownView.post(new Runnable() {
				@Override
				public void run() {
					countDownView.setVisibility(View.VISIBLE);
					infoTextView.setVisibility(View.VISIBLE);
				}
			});
		}

		/**
		 * Make children equally wide based on max child width
		 */
		private void equallySpaceChildren(ViewGroup view) {
			// Every child gets the widest child's width. Example: widths 40, 52 and 48 all become
			// 52, so the four digit groups line up evenly.
			int targetWidth = getMaxChildWidth(view);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(targetWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			for (int i = 0, n = view.getChildCount(); i < n; i++) {
				View childView = view.getChildAt(i);
				childView.setLayoutParams(layoutParams);
			}
		}

		private static int getMaxChildWidth(ViewGroup view) {
			int result = 0;
			for (int i = 0, n = view.getChildCount(); i < n; i++) {
				View childView = view.getChildAt(i);
				if (childView.getWidth() > result) {
					result = childView.getWidth();
				}
			}
			return result;
		}

		private void setupCounter() {
			// Only one timer runs at a time; the first tick fires at once because the delay is 0.
			if (timer == null) {
				timer = new Timer();
				timer.scheduleAtFixedRate(
						new TimerTask() {
							@Override
							public void run() {
								increment();
							}
						},
						0,
						TimeUnit.SECONDS.toMillis(1));
			}
		}

		private boolean hasMatchStartTimePassed(Match match) {
			// A null match counts as started, which stops the countdown.
			boolean startedMatch = true;
			if (match != null) {
				Date matchStartTime = match.getMatchDate();
				startedMatch = matchStartTime.getTime() < System.currentTimeMillis();
			}
			return startedMatch;
		}

		private void pauseCounter() {
			if (timer != null) {
				// A cancelled Timer cannot be scheduled again, so the field is cleared and
				// setupCounter makes a new one.
				timer.cancel();
				timer.purge();
				timer = null;
			}
		}

		private void increment() {
			// Runs on the Timer thread, so the update is posted to the UI thread through one of
			// the views.
			daysTextView.post(new Runnable() {
				@Override
				public void run() {
					updateCounter();
				}
			});
		}

		private void matchStartTimeHasPassed() {
			countDownView.setVisibility(LinearLayout.INVISIBLE);
			infoTextView.setText(R.string.match_info_missing);
		}

		private void updateCounter() {
			if (match != null && !hasMatchStartTimePassed(match)) {
				Date matchStartTime = match.getMatchDate();
				// Example: 90061 seconds left gives 1501 minutes and 1 second, then 25 hours and 1
				// minute, then 1 day and 1 hour, shown as 01 01 01 01.
				long millisDiff = matchStartTime.getTime() - System.currentTimeMillis();
				long secondsLeft = millisDiff/1000;
				long minutes = secondsLeft / 60;
				long seconds = secondsLeft % 60;
				long hours = minutes / 60;
				minutes = minutes % 60;
				long days = hours / 24;
				hours = hours % 24;
				setInteger(daysTextView, days);
				setInteger(hoursTextView, hours);
				setInteger(minutesTextView, minutes);
				setInteger(secondsTextView, seconds);
			} else {
				// Once kickoff has passed the countdown is hidden, the missing-info text shown and
				// the timer stopped.
				matchStartTimeHasPassed();
				pauseCounter();
			}
		}

		private void setInteger(TextView textView, long value) {
			// Pads to at least two digits: 5 shows as 05, while 123 stays 123.
			String stringValue = String.format("%02d", value);
			textView.setText(stringValue);
		}

		private class TableShortCutListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				showResultsView();
			}
		}

		private void showResultsView() {
			int leagueId = getArguments().getInt(MATCH_TOURNAMENT_ID);
			showResultForTournament(leagueId);
		}
	}

	/**
	 * Shows match highlights together with match info and odds.
	 */
	public static class MatchHighLightsFragment extends BaseMatchFragment {

		protected Match match;

		protected ListView listView;
		protected MatchEventsSectionedAdapter adapter;

		private LinearLayout oddsView;
		private LinearLayout oddsContents;
		private MatchInfoView matchInfoView;
		private ImageView oddsLogoView;
		/**
		 * Set when data arrives before the list exists; onStart then applies it once.
		 */
		private boolean pendingUpdate;

		public static MatchHighLightsFragment createMatchFragment(Context context,
				String leagueName,
				int leagueId,
				boolean invokedFromResult) {
			MatchHighLightsFragment fragment = addTitle(context, R.string.match_highlights, new MatchHighLightsFragment());
			fragment.getArguments().putInt(MATCH_TOURNAMENT_ID, leagueId);
			fragment.getArguments().putString(MATCH_TOURNAMENT_NAME, leagueName);
			fragment.getArguments().putBoolean("invokedFromResult", invokedFromResult);
			return fragment;
		}

		@Override
		public void loadMatchInfoData(MatchMasterFragment mainMatchFragment, MatchInfo matchInfo) {
			super.loadMatchInfoData(mainMatchFragment, matchInfo);
			match = matchInfo.match;
			if (listView == null) {
				pendingUpdate = true;
			} else {
				updateListView();
			}
		}

		protected void updateListView() {
			if (match == null) {
				log.debug("match is null, return from list update");
			} else {
				// The first visible position is read after clear but before notifyDataSetChanged,
				// so it still reflects the old list.
				adapter.clear();
				boolean fullyScrolled = listView.getFirstVisiblePosition() == 0;
				// Sections are added newest first: minutes from 91 up, then the 46 to 90 range,
				// then the -1 to 45 range.
				addEvents(adapter, match.getHighlightsForPeriod(91, Integer.MAX_VALUE), R.string.match_overtime_period);
				addEvents(adapter, match.getHighlightsForPeriod(46, 90), R.string.match_second_period);
				addEvents(adapter, match.getHighlightsForPeriod(-1, 45), R.string.match_first_period);
				adapter.notifyDataSetChanged();
				if (fullyScrolled) {
					// The list is put back to the top only if it was at the top, so a user who
					// scrolled down keeps their place.
					listView.setSelection(0);
				}
				updateMatchInfo();
			}
		}

		protected void updateMatchInfo() {
			matchInfoView.setMatchInfo(match);

			List<Odds> oddsForBooker = getOddsForGivenProvider(match.getOdds());
			// Odds are shown only before kickoff and when the configured provider has odds for the
			// match.
			if (shouldShowOddsForCurrentDayView(match) && !oddsForBooker.isEmpty()) {
				oddsView.setVisibility(View.VISIBLE);
				oddsContents.removeAllViews();
				MatchOddsListAdapter oddsListAdapter = new MatchOddsListAdapter(oddsForBooker, PropertiesHelper.getOddsPrematchBannerId());
				for (int i = 0, n = oddsListAdapter.getCount(); i < n; i++) {
					oddsContents.addView(oddsListAdapter.getView(i, null, oddsContents));
				}
			} else {
				oddsView.setVisibility(View.GONE);
				// Without odds the banner is shown only when a provider exists; otherwise it keeps
				// its earlier state.
				if (PropertiesHelper.hasOddsProvider()) {
					oddsLogoView.setVisibility(View.VISIBLE);
				}
			}
		}

		private static boolean shouldShowOddsForCurrentDayView(Match match) {
			Date matchStartDate = match.getBasicInfo().getMatchDate();
			Date now = new Date();
			// Strictly after now, so the odds disappear from the moment of kickoff.
			return matchStartDate.after(now);
		}

		@Override
		public void onStart() {
			super.onStart();
			if (pendingUpdate) {
				updateListView();
				pendingUpdate = false;
				log.debug("MatchHighLightsFragment: Performed pending update");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_match_highlights, container, false);
			listView = (ListView) view.findViewById(R.id.listView);

			adapter = new MatchEventsSectionedAdapter();
			String leagueName = getArguments().getString(MATCH_TOURNAMENT_NAME);
			View oddsHeader = inflater.inflate(R.layout.match_info_as_list_footer, listView, false);
			matchInfoView = new MatchInfoView(oddsHeader, leagueName);

			oddsView = (LinearLayout)oddsHeader.findViewById(R.id.oddsView);
			oddsLogoView = (ImageView)oddsHeader.findViewById(R.id.oddsLogo);
			oddsContents = (LinearLayout)oddsHeader.findViewById(R.id.oddsContents);

			OddsListener listener = new OddsListener();

			oddsView.setOnClickListener(listener);
			oddsLogoView.setOnClickListener(listener);
			oddsLogoView.setImageResource(PropertiesHelper.getOddsBannerId());

			View resultAndTableShortCut = oddsHeader.findViewById(R.id.resultAndTableShortCut);
			boolean invokedFromResult = getArguments().getBoolean("invokedFromResult");
			if (invokedFromResult) {
				resultAndTableShortCut.setVisibility(View.GONE);
			} else {
				resultAndTableShortCut.setVisibility(View.VISIBLE);
				resultAndTableShortCut.setOnClickListener(new TableShortCutListener());
			}
			// The match info and odds block is added as a non-selectable footer, and it is added
			// before setAdapter, which older ListView versions require.
			listView.addFooterView(oddsHeader, null, false);
			listView.setAdapter(adapter);
			return view;
		}

		private class TableShortCutListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				showResultsView();
			}
		}

		private void showResultsView() {
			int leagueId = getArguments().getInt(MATCH_TOURNAMENT_ID);
			showResultForTournament(leagueId);
		}
	}

	/**
	 * Shows match goals together with match info and odds.
	 */
	public static class MatchGoalFragment extends MatchHighLightsFragment {

		public static MatchGoalFragment createMatchFragment(Context context,
				String leagueName,
				int leagueId,
				boolean invokedFromResult) {
			// Reuses the highlights layout, title, arguments and pending-update handling; only the
			// rows differ.
			MatchGoalFragment fragment = addTitle(context, R.string.match_highlights, new MatchGoalFragment());
			fragment.getArguments().putInt(MATCH_TOURNAMENT_ID, leagueId);
			fragment.getArguments().putString(MATCH_TOURNAMENT_NAME, leagueName);
			fragment.getArguments().putBoolean("invokedFromResult", invokedFromResult);
			return fragment;
		}

		@Override
		protected void updateListView() {
			if (match == null) {
				log.debug("match is null, return from list update");
			} else {
				adapter.clear();
				boolean fullyScrolled = listView.getFirstVisiblePosition() == 0;
				// Same section order and bounds as the highlights page, but filled with goals
				// only.
				addGoals(adapter, match.getGoalsForPeriod(91, Integer.MAX_VALUE), R.string.match_overtime_period);
				addGoals(adapter, match.getGoalsForPeriod(46, 90), R.string.match_second_period);
				addGoals(adapter, match.getGoalsForPeriod(-1, 45), R.string.match_first_period);
				adapter.notifyDataSetChanged();
				if (fullyScrolled) {
					listView.setSelection(0);
				}
				updateMatchInfo();
			}
		}
	}

	/**
	 * Shows match event fragment.
	 */
	public static class MatchEventFragment extends BaseMatchFragment {
		private Match match;
		protected MatchEventsSectionedAdapter adapter;
		private ListView listView;

		public static MatchEventFragment createMatchFragment(Context context) {
			return addTitle(context, R.string.match_events, new MatchEventFragment());
		}

		@Override
		public void loadMatchInfoData(MatchMasterFragment mainMatchFragment, MatchInfo matchInfo) {
			super.loadMatchInfoData(mainMatchFragment, matchInfo);
			match = matchInfo.match;
			// Without a list yet, onActivityCreated shows the stored match later.
			if (listView != null) {
				updateListView();
			}
		}

		private void updateListView() {
			adapter.clear();
			boolean fullyScrolled = listView.getFirstVisiblePosition() == 0;
			// Rows use the same newest-first sections as the highlights page, but drawn from all
			// events.
			addEvents(adapter, match.getEventsForPeriod(91, Integer.MAX_VALUE), R.string.match_overtime_period);
			addEvents(adapter, match.getEventsForPeriod(46, 90), R.string.match_second_period);
			addEvents(adapter, match.getEventsForPeriod(-1, 45), R.string.match_first_period);
			adapter.notifyDataSetChanged();
			if (fullyScrolled) {
				listView.setSelection(0);
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (match != null) {
				updateListView();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_match_highlights, container, false);
			listView = (ListView) view.findViewById(R.id.listView);
			adapter = new MatchEventsSectionedAdapter();
			listView.setAdapter(adapter);
			View padding = inflater.inflate(R.layout.list_item_padding, listView, false);
			// A padding footer gives the last row space at the bottom of the list.
			listView.addFooterView(padding);
			return view;
		}

	}

	/**
	 * Shows match statistics fragment.
	 */
	public static class MatchStatisticsFragment extends BaseMatchFragment {
		private Match match;
		private ListView listView;

		public static MatchStatisticsFragment createMatchFragment(Context context) {
			return addTitle(context, R.string.match_statistics, new MatchStatisticsFragment());
		}

		@Override
		public void loadMatchInfoData(MatchMasterFragment mainMatchFragment, MatchInfo matchInfo) {
			super.loadMatchInfoData(mainMatchFragment, matchInfo);
			match = matchInfo.match;
			if (listView != null) {
				updateListView();
			}
		}

		private void updateListView() {
			// A new adapter is built on every update from the configured statistics map and the
			// current match.
			MatchStatisticsListAdapter statisticsAdapter = new MatchStatisticsListAdapter(
					PropertiesHelper.getMatchStatisticsMap(),
					match);
			listView.setAdapter(statisticsAdapter);
			statisticsAdapter.notifyDataSetChanged();
			log.debug("addList: adapter for %s, count = %s", getTitleString(), statisticsAdapter.getCount());
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			if (match != null) {
				updateListView();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_match_list, container, false);
			listView = (ListView) view.findViewById(R.id.listView);
			listView.setDividerHeight(0);

			View padding = inflater.inflate(R.layout.list_item_padding, listView, false);
			listView.addFooterView(padding);
			return view;
		}
	}

	/**
	 * Shows a web page for the match, such as cover it live.
	 */
	public static class MatchWebviewFragment extends BaseMatchFragment {
		private static final String URL_STRING = "urlString";
		private WebView webView;

		public static MatchWebviewFragment createMatchFragment(String url, String titleString) {
			MatchWebviewFragment fragment = new MatchWebviewFragment();
			Bundle args = new Bundle();
			args.putString(URL_STRING, url);
			// The title is stored directly in the arguments under "title.string.key" instead of
			// through addTitle.
			args.putString("title.string.key", titleString);
			fragment.setArguments(args);
			return fragment;
		}

		@SuppressLint("SetJavaScriptEnabled")
		private void updateView() {
			webView.getSettings().setBuiltInZoomControls(false);
			// Loads the URL given at creation; it runs from onActivityCreated, after the WebView
			// has been found.
			webView.loadUrl(getUrl());
		}

		private String getUrl() {
			return getArguments().getString(URL_STRING);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			updateView();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_match_webview_live, container, false);
			webView = (WebView) view.findViewById(R.id.matchWebView);
			return view;
		}

		@Override
		public void onPause() {
			if (webView != null) {
				// Scripts are switched off before the pause and back on after the resume, so page
				// scripts run only while the fragment is resumed.
				webView.getSettings().setJavaScriptEnabled(false);
			}
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			if (webView != null) {
				webView.getSettings().setJavaScriptEnabled(true);
			}
		}
	}

	/**
	 * Shows match lineup fragment.
	 */
	public static class MatchLineupFragment extends BaseMatchFragment {
		private AbFotbollApplication application;
		private Match match;
		private ProgressBar loader;
		private ScrollView content;

		public static MatchLineupFragment createMatchFragment(Context context, String leagueName) {
			return addTitle(context, R.string.match_lineup, new MatchLineupFragment());
		}

		private void hideLoader() {
			loader.setVisibility(View.GONE);
			content.setVisibility(View.VISIBLE);
		}

		@Override
		public void loadMatchInfoData(MatchMasterFragment mainMatchFragment, MatchInfo matchInfo) {
			super.loadMatchInfoData(mainMatchFragment, matchInfo);
			match = matchInfo.match;
			log.debug("MatchLineUpFragment.loadMatchInfoData()");
			if (content != null) {
				loadLineup();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.lineup_layout, container, false);
			loader = (ProgressBar) view.findViewById(R.id.loader);
			content = (ScrollView) view.findViewById(R.id.content);
			return view;
		}

		private AbFotbollApplication getApplication() {
			return (AbFotbollApplication) getActivity().getApplication();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The application is stored here and passed to LineupFactory when the lineup is built.
			application = getApplication();
		}

		private void displayPlayerInfo(TeamPlayer teamPlayer, Team team) {
			getMainActivity().displayPlayerInfo(teamPlayer, team);
		}

		@Override
		public void onStart() {
			log.debug("MatchLineUpFragment.onStart()");
			super.onStart();
			// Data that came before the view existed is shown here; loadMatchInfoData covers later
			// updates.
			if (match != null) {
				loadLineup();
			}
		}

		private void loadLineup() {
			final Context context = content.getContext();

			// The lineup view is built in doInBackground and added on the UI thread in
			// onPostExecute; a new task is made on each call because an AsyncTask can execute only
			// once.
			final AsyncTask<Void, Integer, View> task = new AsyncTask<Void, Integer, View>() {
				@Override
				protected View doInBackground(Void... params) {
					return new LineupFactory(context, application, new LineupFactory.SelectedPlayerListener() {
						@Override
						public void displayPlayer(TeamPlayer teamPlayer, Team team) {
							displayPlayerInfo(teamPlayer, team);
						}
					}).createLineupView(match);
				}

				@Override
				protected void onPostExecute(View view) {
					// Only the first built lineup is added, so repeated loads do not stack views,
					// though the loader is hidden each time.
					if (content.getChildCount() == 0) {
						content.addView(view);
					}
					hideLoader();
				}
			};

			// The task starts one second later, from a Handler bound to the calling thread's
			// looper.
			boolean isPosted = new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					log.debug("MatchLineUpFragment.postDelayed: running task");
					task.execute();
				}
			}, 1000);

			log.debug("postDelayed result = %s", isPosted);
		}
	}

	/**
	 * Pager adapter for the match fragments.
	 */
	private static class MatchInfoPagerAdapter extends FragmentStatePagerAdapter {

		private List<BaseMatchFragment> matchViews;

		/**
		 * getItem returns the instances from the list instead of creating new ones, and the list
		 * passed in is kept as is.
		 */
		public MatchInfoPagerAdapter(FragmentManager fm, List<BaseMatchFragment> matchViews) {
			super(fm);
			this.matchViews = matchViews;
		}

		@Override
		public Fragment getItem(int position) {
			return matchViews.get(position);
		}

		@Override
		public int getCount() {
			return matchViews.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tab titles are the pages' titles in upper case.
			return StringUtils.toUpperCase(matchViews.get(position).getTitleString());
		}
	}

	/**
	 * Open shortcut to result or table
	 */
	protected void showResultForTournament(int leagueId) {
		// Called by the child pages' results shortcuts with the league id from their arguments.
		callback.onResultShortcutSelected(leagueId);
	}

	/**
	 * First call triggers loading json data for current match id
	 */
	private void initialLoadMatchInfoForCurrentMatchId() {
		showLoader();
		// The progress indicator shown here is hidden when the handler gets message 0, or message
		// 1 or 2 for an initial load.
		loadMatchInfoForCurrentMatchId(true);
	}

	private void loadMatchInfoForCurrentMatchId() {
		loadMatchInfoForCurrentMatchId(false);
	}

	private void loadMatchInfoForCurrentMatchId(boolean initialLoad) {
		// The URL is the configured match details URL followed by "/" and the match id.
		String urlString = PropertiesHelper.getMatchDetailsUrl() + "/" + matchId;
		log.debug("Loading match info for match id = %d from url = %s", matchId, urlString);
		if (StringUtils.isEmpty(urlString)) {
			log.warn("Section Url is empty");
		} else {
			// The handler is made on the calling thread, so results are handled on its looper,
			// which is the main thread for the lifecycle and poll callers here.
			final Handler handler = new DownloadHandler(this);
			final String matchInfoUrl = urlString;
			final boolean initialLoadFinal = initialLoad;
			Thread thread = new Thread() {
				@Override
				public void run() {
					MatchInfo infoObject = new MatchInfo();
					infoObject.initialLoad = initialLoadFinal;
					String jsonString;
					try {
						jsonString = JSONFetcher.getJSONString(matchInfoUrl);
						// A null response reports failure only on the initial load. A poll
						// counts it as no new data, so the next poll still gets scheduled.
						if (jsonString == null) {
							if (initialLoadFinal) {
								Message msg = handler.obtainMessage(0, null);
								handler.sendMessage(msg);
							} else {
								handler.sendMessage(handler.obtainMessage(2, infoObject));
							}
							return;
						}

						// An unchanged body is not parsed again and is reported as message 2; a
						// changed one is cached before parsing.
						if (changeInJson(jsonString, cachedMatchInfoJson)) {
							cachedMatchInfoJson = jsonString;
							JSONObject json = new JSONObject(jsonString);
							Match match = Match.createMatchFromJson(json, PropertiesHelper.getSportProperties(), PropertiesHelper
									.getMatchStatisticsMap().keySet());
							infoObject.match = match;
						} else {
							handler.sendMessage(handler.obtainMessage(2, infoObject));
							return;
						}
					} catch (Exception e) {
						log.error(e, "Failed to download json data from url = %s", matchInfoUrl);
						Message msg = handler.obtainMessage(0, null);
						handler.sendMessage(msg);
						return;
					}

					if (initialLoadFinal) {
						// initial call, load cover it live
						List<String> coverItLiveUrls = new ArrayList<String>();

						// Live pages are looked up only on the initial load, using the configured
						// article ids for the current tournament id.
						List<Integer> keys = PropertiesHelper.getCoverItLiveKeys().get(tournamentId);
						if (keys != null) {
							for (Integer articleId : keys) {
								String coverItLiveUrlString = PropertiesHelper.getArticleUrl(articleId);
								log.debug("Loaded cover it live url = %s", coverItLiveUrlString);
								try {
									jsonString = JSONFetcher.getJSONString(coverItLiveUrlString);
									JSONObject json = new JSONObject(jsonString);
									Article article = Article.createArticleFromJson(json);
									// The byline holds the page URL with "&amp;" escaped. It is
									// unescaped here before loading.
									coverItLiveUrls.add(article.getByline().replaceAll("&amp;", "&"));
								} catch (Exception e) {
									log.error(e, "Failed to download json data from url = %s", coverItLiveUrlString);
								}
							}
						}
						// Polls leave this list unset, so live pages are created only from the
						// initial load.
						infoObject.coverItLiveUrls = coverItLiveUrls;
					}
					// Message 1 is sent for a parsed match; on an initial load it also carries the
					// live URLs.
					handler.sendMessage(handler.obtainMessage(1, infoObject));
				}

				private boolean changeInJson(String jsonString, String oldJsonString) {
					// A null cache always counts as a change, and "" counts as a change for any
					// non-empty body.
					if (oldJsonString == null) {
						log.debug("new string is null");
						return true;
					} else {
						return !jsonString.equals(oldJsonString);
					}
				}
			};
			thread.start();
		}
	}

	private static class DownloadHandler extends Handler {
		/**
		 * A weak reference, so pending messages do not keep a destroyed fragment in memory.
		 */
		private WeakReference<MatchMasterFragment> fragmentRef;

		/**
		 * Constructs the instance and stores a weak reference to the fragment
		 * @param fragment the hosting fragment that will be referenced weakly
		 */
		public DownloadHandler(MatchMasterFragment fragment) {
			this.fragmentRef = new WeakReference<MatchMasterFragment>(fragment);
		}

		/**
		 * Handles the message and updates the hosting fragment
		 */
		public void handleMessage(Message msg) {
			// If the fragment has been collected the message is only logged.
			MatchMasterFragment fragment = fragmentRef.get();
			if (fragment == null) {
				log.warn("Got null activity %s reference for handler", MatchMasterFragment.class.getName());
			} else {
				// Results are dropped unless the fragment is resumed and has a view, so a late
				// result never schedules a poll while paused.
				if (fragment.isResumed() && fragment.getView() != null) {
					if (msg.what == 1) {
						// If activity is detached, avoid crash
						if (fragment.getSherlockActivity() != null) {
							fragment.matchLoaded((MatchInfo) msg.obj);
						}
					} else if (msg.what == 2) {
						if (fragment.getSherlockActivity() != null) {
							fragment.noNewData((MatchInfo) msg.obj);
						}
					} else {
						fragment.downloadFailed();
					}
				}
			}
		}
	}

}
