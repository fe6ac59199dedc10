/*
 * Shows one team's details as a swipeable set of child pages: overview, league table, schedule,
 * news, and goal, assist and disciplinary rankings. A load runs on a background thread. It reads
 * the team's tournament ids, then fetches the table, schedule, statistics and news for the
 * selected tournament into a TeamInfo. DownloadHandler delivers that TeamInfo on the main thread
 * to setupViewPager, which rebuilds the pages and hands each one the same result. Tournament
 * spinners on several pages all write selectedTournamentIndex and start a new load. isDownloading
 * and loadAgainAfterDownload keep loads from running at the same time, and a one-entry pager back
 * stack lets Back return from the news or table page.
 */
package se.ixdazo.sportbladet.fotboll;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.android.util.ViewUtils;
import se.ixdazo.sportbladet.PlayerSelectedListener;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.ArticleEnum;
import se.ixdazo.sportbladet.data.ArticleImage;
import se.ixdazo.sportbladet.data.ArticleInfo;
import se.ixdazo.sportbladet.data.ArticleSection;
import se.ixdazo.sportbladet.data.ArticleSectionList;
import se.ixdazo.sportbladet.data.Game;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.ResultDownloadData;
import se.ixdazo.sportbladet.data.Round;
import se.ixdazo.sportbladet.data.Schedule;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.data.TournamentRankingAssistStat;
import se.ixdazo.sportbladet.data.TournamentRankingDisciplinaryStat;
import se.ixdazo.sportbladet.data.TournamentRankingGoalScorerStat;
import se.ixdazo.sportbladet.data.TournamentRankingStat;
import se.ixdazo.sportbladet.data.TournamentTable;
import se.ixdazo.sportbladet.event.HasTopicEvent;
import se.ixdazo.sportbladet.event.TopicTeamChangedEvent;
import se.ixdazo.sportbladet.follow.FollowedTeamsProperties;
import se.ixdazo.sportbladet.fotboll.data.ResultData;
import se.ixdazo.sportbladet.news.NewsListAdapter;
import se.ixdazo.sportbladet.news.NewsSectionFragment;
import se.ixdazo.sportbladet.news.NewsUtils;
import se.ixdazo.sportbladet.result.ResultRankingAssistFragment;
import se.ixdazo.sportbladet.result.ResultRankingDisciplinaryFragment;
import se.ixdazo.sportbladet.result.ResultRankingGoalFragment;
import se.ixdazo.sportbladet.result.ResultScheduleFragment;
import se.ixdazo.sportbladet.result.ResultTableFragment;
import se.ixdazo.sportbladet.team.TeamTopicNotificationConfigurationFragment;
import se.ixdazo.sportbladet.util.Cache;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.JSONFetcher;
import se.ixdazo.sportbladet.util.MatchStatus;
import se.ixdazo.sportbladet.util.MatchStatusUtils;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.TextViewHelper;
import se.ixdazo.sportbladet.util.TopicsHandler;
import se.ixdazo.sportbladet.util.TopicsManager;

/**
 * Only the three-argument player callback that takes a club name does anything; the Team variant
 * below has an empty body.
 */
public class TeamMasterFragment extends SportBaseFragment implements PlayerSelectedListener {

	/**
	 * Set on the main thread when a load starts and cleared by DownloadHandler when its message
	 * arrives. While it is set, loadTeamInfoForCurrentTeamId ignores calls. reload clears it to
	 * force a new load.
	 */
	private boolean isDownloading;
	/**
	 * Set by tournamentIndexSelected when a different index is picked mid-download.
	 * DownloadHandler clears it and starts exactly one more load.
	 */
	private boolean loadAgainAfterDownload;
	private ViewPager viewPager;
	private TeamInfoPagerAdapter teamPagerAdapter;
	/**
	 * Pages currently in the pager adapter, in pager order. It starts empty, so
	 * getCurrentFragmentOrNull returns null and hasViewConfigurationChanged reports a change on
	 * the first result.
	 */
	private List<TeamFragment> teamViews = Collections.emptyList();
	private Team team;

	/**
	 * Argument key under which each bundle-based page stores the title that getTitleString reads
	 * back.
	 */
	private static final String TITLE = "title.string.key";

	public static final String TEAM = "team";

	private boolean isActive;
	private TopicsHandler handler;
	/**
	 * originalTopics is kept untouched. currentTopics is a clone that the topics handler edits.
	 * Comparing the two decides whether a new configuration is registered.
	 */
	private List<Topic> originalTopics;
	private List<Topic> currentTopics;

	/**
	 * {@link Tournament} id passed in the arguments. It is used as the only
	 * tournament when no tournament ids could be read for the team.
	 */
	private int legacyTournamentId;
	/**
	 * Empty means "not read yet", which makes the next load fetch the ids again. The background
	 * thread writes it.
	 */
	private List<Integer> tournamentIdList = Collections.emptyList();
	/**
	 * Index into the tournament list held in teamInfo and shown by every spinner;
	 * loadTeamInfoFromBackend resets it to 0.
	 */
	private int selectedTournamentIndex = 0;
	/**
	 * The last delivered load result. It is null before the first one and after
	 * loadTeamInfoFromBackend; getSelectedTournament and the load thread both read it.
	 */
	private TeamInfo teamInfo;
	/**
	 * Overview, table, schedule and news pages are kept between loads so existing instances and
	 * their argument bundles are reused; the news page is set back to null whenever no news
	 * section was found.
	 */
	private TeamOverviewFragment overviewFragment;
	private TeamTableFragment tableFragment;
	private TeamScheduleFragment scheduleFragment;
	private TeamNewsFragment newsFragment;
	private TeamRankingGoalFragment goalStatFragment;
	/**
	 * Holds at most one index, because showArticleList and showTableView clear it before pushing.
	 */
	private Deque<Integer> pagerIndexBackStack = new ArrayDeque<Integer>();
    private static final Logger log = Logger.getLogger();

    /**
     * The three ranking pages, unlike the others, are recreated by createTeamFragments on every
     * load that has a selected tournament.
     */
    private TeamRankingAssistFragment assistStatFragment;

	private TeamRankingDisciplinaryFragment disciplinaryStatFragment;

	/**
	 * setupWidgets must run before the load, because setupViewPager uses viewPager. The view
	 * exists here because onCreateView has already inflated it.
	 */
	@Override
	public void onStart() {
		log.debug("TeamMasterFragment.onStart()");
		super.onStart();
		setupWidgets();

		// Each start begins a load; if one is still running this call is ignored.
		loadTeamInfoForCurrentTeamId();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// Team and fallback tournament id are read once per creation; setTeamData can replace the
		// team for later loads.
		team = getTeamFromArgument();
		// Bundle.getInt returns 0 when the key is absent.
		legacyTournamentId = getTournamentIdFromArgument();
	}

    /**
     * Only swaps the team used by the next load and by the pages; it starts no load itself.
     */
    public void setTeamData(Team team) {
    	log.debug("displaying team = %s", team);
    	this.team = team;
    }

	/**
	 * Pops the saved index only when the pager is not on its first page. For example, overview (0)
	 * to news pushes 0, and Back from news pops 0 and consumes the key. On page 0 the entry is
	 * left on the stack and the base class handles Back.
	 */
	@Override
	public boolean onBackPressed() {
		if (!pagerIndexBackStack.isEmpty() && viewPager.getCurrentItem() != 0) {
			viewPager.setCurrentItem(pagerIndexBackStack.pop());
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void homeButtonPressed() {
		super.homeButtonPressed();
		popBackStack();
	}

	/**
	 * Forwards the resume only to the page currently shown; other pages are not notified.
	 */
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		TeamFragment fragment = getCurrentFragmentOrNull();
		if (fragment != null) {
			fragment.onFragmentResume();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_teamview, container, false);
	}

	/**
	 * isActive is what lets reload start a load. The statistics request is keyed by the TEAM
	 * constant and the team id.
	 */
	@Override
	public void onResume() {
		log.debug("onResume");
		super.onResume();
		isActive = true;
		getEventBus().register(this);
		doStatisticsRequest(TEAM, team.getId());
	}

	/**
	 * Unregisters before the base pause. Clearing isActive makes reload do nothing until the next
	 * resume.
	 */
	@Override
	public void onPause() {
		getEventBus().unregister(this);
		super.onPause();
		isActive = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		resetChildFragmentManager();
	}

	/**
	 * Clearing isDownloading lets this load start even while another is in flight; the earlier
	 * thread still delivers its own message later.
	 */
	@Override
	public void reload() {
		if (isActive()) {
			isDownloading = false;
			loadTeamInfoForCurrentTeamId();
		}
	}

	/**
	 * The handler, the original list and its clone are set together, so the null check on handler
	 * in the change handler also guarantees originalTopics is set. The handler receives the clone,
	 * so edits never touch originalTopics.
	 */
	public void onEventMainThread(HasTopicEvent hasTopicEvent) {
		handler = new TopicsHandler(getActivity(), getSportProperties(), "3", "75000878698");
		originalTopics = hasTopicEvent.getTopicList();
		currentTopics = TopicsManager.cloneTopics(originalTopics);

		handler.postTopicTeamSelectedEvent(team, currentTopics);
	}

	/**
	 * Registers only when a topics handler exists and the edited clone no longer equals the
	 * original list.
	 */
	public void onEventMainThread(TopicTeamChangedEvent topicTeamChangedEvent) {
		if (handler != null && configurationHasChanged()) {
			handler.registerNewConfiguration(currentTopics);
		}
	}

	/**
	 * List.equals compares element by element with Topic.equals, so order and size both count.
	 */
	private boolean configurationHasChanged() {
		return !originalTopics.equals(currentTopics);
	}

	/**
	 * The cast fails with ClassCastException if something other than a Team was stored under TEAM.
	 */
	private Team getTeamFromArgument() {
		return (Team) getArguments().getSerializable(TEAM);
	}

	private int getTournamentIdFromArgument() {
		return getArguments().getInt("tournamentId");
	}

	private Team getTeam() {
		return team;
	}

	private boolean isActive() {
		return isActive;
	}

	private void setupWidgets() {
		viewPager = (ViewPager) getView().findViewById(R.id.teamPager);
	}

	private void hideProgress() {
		hideTabBarProgress();
	}

	private void showPager() {
		viewPager.setVisibility(View.VISIBLE);
	}

	/**
	 * The TopicsHandler made below is a separate instance from the handler field set by the
	 * HasTopicEvent handler.
	 */
	private void showPushConfig() {
		getEventBus().post(new TeamTopicNotificationConfigurationFragment.ShowTeamTopicConfigurationEvent(team));
		// Implicitly get the topic data
		new TopicsHandler(getActivity(), getSportProperties(), "3", "75000878698").fetchTopicData();
	}

	/**
	 * Reached only from DownloadHandler for a message whose what is not 1, and only while the
	 * fragment is resumed and has a view.
	 */
	private void downloadFailed() {
		Toast.makeText(getActivity(), R.string.team_download_failed, Toast.LENGTH_LONG).show();
		hideProgress();
	}

	private void dataLoaded(TeamInfo result) {
		setupViewPager(result);
		hideProgress();
	}

	/**
	 * Keyed by tournament id; if two tournaments share an id, the later one wins. It is called on
	 * the background thread through createTournamentList.
	 */
	private SparseArray<Tournament> createTournamentMap() {
		SparseArray<Tournament> result = new SparseArray<Tournament>();
		List<Tournament> tournamentList = getTournamentWithTeamsListForSport(PropertiesHelper.getTournamentsUrl());
		for (Tournament tournament : tournamentList) {
			result.put(tournament.getId(), tournament);
		}
		return result;
	}

	/**
	 * teamInfo must be assigned first, because createTeamFragments reads its news section and
	 * getSelectedTournament reads its list. The current page is captured before teamViews is
	 * replaced, so getFragmentIndex can find the same page class in the new list. For example, if
	 * the user was on the schedule at index 2 and the table page disappears, the pager reopens the
	 * schedule at index 1.
	 */
	private void setupViewPager(TeamInfo teamInfo) {
		log.debug("initializing pager");
		this.teamInfo = teamInfo;

		createTeamFragments();
		List<TeamFragment> fragmentViews = setupFragmentViews();

		if (hasViewConfigurationChanged(fragmentViews)) {
			TeamFragment currentFragment = getCurrentFragmentOrNull();
			this.teamViews = fragmentViews;

			teamPagerAdapter = new TeamInfoPagerAdapter(getChildFragmentManager(), teamViews);
			viewPager.setAdapter(teamPagerAdapter);
			// Keeps every page alive: with seven pages the limit is 6. ViewPager treats values
			// below 1 as 1, so a single page gives 1.
			viewPager.setOffscreenPageLimit(teamViews.size() - 1);

			if (currentFragment != null) {
				viewPager.setCurrentItem(getFragmentIndex(currentFragment));
			}
		}

		// This runs even when the adapter was kept, so the pages already in teamViews get the new
		// data, not the freshly built list.
		loadTeamInfoFragments(teamInfo);

		showPager();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void displayPlayerInfo(int playerId, String player, String club) {
		// Forwards to the inherited five-argument overload with 0 and an empty string for the
		// extra values.
		displayPlayerInfo(playerId, 0, player, club, "");
	}

	@Override
	public void displayPlayerInfo(int playerId, String player, Team team) {
	}

	public void showArticle(ArticleInfo articleInfo) {
		newsFragment.showArticle(articleInfo);
	}

	/**
	 * Clearing before pushing means Back returns to the page that opened the news list, never
	 * through a longer chain.
	 */
	private void showArticleList() {
		pagerIndexBackStack.clear();
		pagerIndexBackStack.push(viewPager.getCurrentItem());
		viewPager.setCurrentItem(getFragmentIndex(newsFragment));
	}

	private void showTableView() {
		pagerIndexBackStack.clear();
		pagerIndexBackStack.push(viewPager.getCurrentItem());
		viewPager.setCurrentItem(getFragmentIndex(tableFragment));
	}

	/**
	 * Converts the game to a Match and hands it to the schedule page; the pager's current page is
	 * not changed here.
	 */
	private void showMatchInScheduleViewWithoutAnimation(Game game) {
		Match match = Match.createMatchFromGame(game);
		scheduleFragment.displayMatchInfo(match);
	}

	/**
	 * Compares page classes position by position, not instances. Old [Overview, Table, Schedule]
	 * against new [Overview, Schedule] differs in size and returns true. Same classes with new
	 * ranking instances returns false, and the old adapter and pages stay in use.
	 */
	private boolean hasViewConfigurationChanged(List<TeamFragment> fragmentViews) {
		if (teamViews.size() == fragmentViews.size()) {
			for (int i = 0, n = fragmentViews.size(); i < n; i++) {
				if (fragmentViews.get(i).getClass() != teamViews.get(i).getClass()) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Before the first pager setup the list is empty, so null is returned instead of indexing with
	 * the pager's item.
	 */
	private TeamFragment getCurrentFragmentOrNull() {
		if (teamViews.size() == 0) {
			return null;
		}
		return teamViews.get(viewPager.getCurrentItem());
	}

	/**
	 * Matches by class, so a new instance finds its predecessor's slot. It falls back to 0, the
	 * first page, when the class is absent.
	 */
	private int getFragmentIndex(TeamFragment fragment) {
		for (int i = 0, n = teamViews.size(); i < n; i++) {
			if (teamViews.get(i).getClass() == fragment.getClass()) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The overview and schedule pages are always built. The table page needs a selected
	 * tournament, the news page a non-empty news section, and the three ranking pages are rebuilt
	 * whenever a tournament is selected. Existing bundles are updated in place, so reused pages
	 * see the new tournament.
	 */
	private void createTeamFragments() {
		if (overviewFragment == null) {
			overviewFragment = new TeamOverviewFragment();
		}
		Tournament selectedTournament = getSelectedTournament();
		// The second getOrInitializeBundle call returns the bundle the first call created.
		getOrInitializeBundle(overviewFragment).putString(TITLE, getString(R.string.team_overview));
		getOrInitializeBundle(overviewFragment).putSerializable("tournament", selectedTournament);

		if (selectedTournament != null) {
			if (tableFragment == null) {
				tableFragment = new TeamTableFragment();
			}
			Bundle tableFragmentBundle = getOrInitializeBundle(tableFragment);
			tableFragmentBundle.putString(TITLE, getString(R.string.result_table));
			tableFragmentBundle.putSerializable("tournament", selectedTournament);
			tableFragmentBundle.putString("tournamentName", selectedTournament == null ? "" : selectedTournament.getName());
			tableFragmentBundle.putInt("teamId", team.getId());
		}
		if (scheduleFragment == null) {
			scheduleFragment = new TeamScheduleFragment();
		}
		getOrInitializeBundle(scheduleFragment).putString(TITLE, getString(R.string.result_schedule));
		getOrInitializeBundle(scheduleFragment).putSerializable("tournament", selectedTournament);
		// With no news section the field is cleared, so setupFragmentViews leaves the news page
		// out and hasViewConfigurationChanged sees a different layout.
		if (StringUtils.isEmpty(teamInfo.newsSection)) {
			newsFragment = null;
		} else {
			if (newsFragment == null) {
				newsFragment = new TeamNewsFragment();
			}
			getOrInitializeBundle(newsFragment).putString(TITLE, getString(R.string.team_news));
		}

		// The ranking pages ignore argument bundles, so their titles are passed through setTitle
		// instead.
		if (selectedTournament != null) {
			goalStatFragment = new TeamRankingGoalFragment();
			goalStatFragment.setOuterFragment(this);
			goalStatFragment.setTitle(getString(R.string.result_goal_stat));
			assistStatFragment = new TeamRankingAssistFragment();
			assistStatFragment.setOuterFragment(this);
			assistStatFragment.setTitle(getString(R.string.result_assist_stat));
			disciplinaryStatFragment = new TeamRankingDisciplinaryFragment();
			disciplinaryStatFragment.setOuterFragment(this);
			disciplinaryStatFragment.setTitle(getString(R.string.result_discipline_stat));
		}
	}

	/**
	 * Sets a bundle only when none exists; later calls mutate that same bundle. setArguments
	 * throws once a support Fragment is active, so it must not be called again.
	 */
	private Bundle getOrInitializeBundle(SportBaseFragment fragment) {
		if (fragment.getArguments() == null) {
			fragment.setArguments(new Bundle());
		}
		return fragment.getArguments();
	}

	/**
	 * The order here is the pager and tab order: overview, table, schedule, news, goals, assists,
	 * discipline. overviewFragment and scheduleFragment are always set by createTeamFragments
	 * before this runs.
	 */
	private List<TeamFragment> setupFragmentViews() {
		List<TeamFragment> result = new ArrayList<TeamFragment>();
		if (overviewFragment != null) {
			Bundle arguments = overviewFragment.getArguments();
			arguments.putSerializable(TEAM, team);
			addFragmentIfNotNull(result, overviewFragment);
		}
		addFragmentIfNotNull(result, tableFragment);
		if (scheduleFragment != null) {
			Bundle arguments = scheduleFragment.getArguments();
			arguments.putSerializable(TEAM, team);
			addFragmentIfNotNull(result, scheduleFragment);
		}
		addFragmentIfNotNull(result, newsFragment);
		addFragmentIfNotNull(result, goalStatFragment);
		addFragmentIfNotNull(result, assistStatFragment);
		addFragmentIfNotNull(result, disciplinaryStatFragment);

		return result;
	}

	private void addFragmentIfNotNull(List<TeamFragment> result, TeamFragment fragment) {
		if (fragment != null) {
			result.add(fragment);
		}
	}

	/**
	 * Every page in teamViews gets the same TeamInfo on the main thread; pages pick the parts they
	 * need.
	 */
	private void loadTeamInfoFragments(TeamInfo teamInfo) {
		for (TeamFragment teamView : teamViews) {
			teamView.loadTeamInfoData(this, teamInfo);
		}
	}

	/**
	 * Clears the known tournaments and loads the team info from the back end
	 * again.
	 */
	public void loadTeamInfoFromBackend() {
		// An empty id list makes the load thread fetch the ids again. A null teamInfo also makes
		// the statistics filter use the first tournament. If a download is running, the state is
		// still reset but the load call is ignored.
		tournamentIdList = Collections.emptyList();
		selectedTournamentIndex = 0;
		teamInfo = null;
		loadTeamInfoForCurrentTeamId();
	}

	/**
	 * Returning false means the table URL depends only on whether tournament ids exist.
	 */
	private boolean isTournamentCup() {
		return false;
	}

	/**
	 * Starts a full load for the new tournament, reusing the tournament ids already read. Another
	 * tournament picked during a download is loaded once that download ends.
	 */
	private void tournamentIndexSelected(int newSelectedIndex) {
		// Re-picking the index already selected during a download does not queue another load. The
		// load call below is ignored while downloading, which is why the flag is needed. When
		// idle, any selection starts a load, even of the same index.
		if (isDownloading && newSelectedIndex != selectedTournamentIndex) {
			loadAgainAfterDownload = true;
		}
		selectedTournamentIndex = newSelectedIndex;
		loadTeamInfoForCurrentTeamId();
	}

	/**
	 * Indexes the tournament list that the spinner shows, as getSelectedTournament does. It leaves
	 * out ids missing from the tournament map; past its end tournamentIdList is used.
	 */
	private int getSelectedTournamentId(List<Tournament> tournamentList) {
		// Example: ids [10, 20, 30] where the map knows only 10 and 30 give the list [T10, T30],
		// so index 1 returns 30, not 20.
		log.debug("selectedTournamentIndex = %d", selectedTournamentIndex);
		if (selectedTournamentIndex < tournamentList.size()) {
			return tournamentList.get(selectedTournamentIndex).getId();
		}
		return tournamentIdList.get(selectedTournamentIndex);
	}

	/**
	 * Reads the last delivered teamInfo and requires it to be non-null. An index past its list,
	 * such as any index on an empty list, gives null, and createTeamFragments then leaves out the
	 * table and ranking pages.
	 */
	private Tournament getSelectedTournament() {
		if (selectedTournamentIndex >= teamInfo.getTournamentList().size()) {
			return null;
		}
		return teamInfo.getTournamentList().get(selectedTournamentIndex);
	}

	/**
	 * Shared by the spinners on the overview, table, schedule and ranking pages. Each spinner gets
	 * its adapter and listener once. The list and selection are refreshed on every call, so all
	 * spinners show the same tournament.
	 */
	private void setupTournamentSpinner(Spinner spinner) {

		if (spinner.getAdapter() == null) {
			spinner.setAdapter(new TournamentAdapter(getActivity()));
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					tournamentIndexSelected(position);
				}

				public void onNothingSelected(AdapterView<?> parent) {
					log.debug("spinner unchanged");
				}

			});
		}
		setSpinnerTournamentList(spinner, teamInfo.getTournamentList());
		spinner.setSelection(selectedTournamentIndex, false);
	}

	/**
	 * Does nothing for a spinner without an adapter; setupTournamentSpinner installs one before
	 * calling this.
	 */
	private void setSpinnerTournamentList(Spinner spinner, List<Tournament> tournamentList) {
		TournamentAdapter adapter = (TournamentAdapter) spinner.getAdapter();
		if (adapter != null) {
			adapter.setTournamentList(tournamentList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Requires an attached activity. isDownloading is set before the thread starts, so a second
	 * call in the meantime is ignored. The cache and the handler are created here on the main
	 * thread; the DownloadHandler binds to the main looper, so its messages are handled there.
	 */
	private void loadTeamInfoForCurrentTeamId() {
		if (getActivity() == null) {
			log.info(new Exception(), "activity is null. Cannot initiate load here");
		} else if (isDownloading) {
			log.info("Currently downloading, ignoring this call");
		} else {
			isDownloading = true;
			showTabBarProgress();
			final String teamStatUrl = PropertiesHelper.getTeamRankingStatUrl(team.getId());
			Context context = getActivity().getBaseContext();
			final Cache cache = Cache.getCacheForDir(context.getCacheDir());
			final Handler handler = new DownloadHandler(this);
			// Sends what=0 with no object only when the tournament ids cannot be read, and ends
			// there. Otherwise it sends what=1 with a TeamInfo whose table, schedule, statistics,
			// article list or tournament list may be null when that step failed or was skipped.
			new Thread() {
				@Override
				public void run() {

					TeamInfo info = new TeamInfo();
					int selectedTournamentId;
					
					log.debug("Loading data for team = %s", team);

					// Only the first load after creation or after loadTeamInfoFromBackend reads
					// the ids; later loads reuse them.
					if (tournamentIdList.isEmpty()) {
						String teamTournamentUrl = PropertiesHelper.getTeamTournamentUrl(team.getId());
						try {
							String jsonString = JSONFetcher.getJSONString(teamTournamentUrl, cache);
							JSONObject json = new JSONObject(jsonString);
							tournamentIdList = Tournament.createTournamentIdListFromTeamJson(json);
							log.debug("read %s from url = %s", tournamentIdList, teamTournamentUrl);
						} catch (Exception e) {
							log.error(e, "Failed to download json data from url = %s", teamTournamentUrl);
							handler.sendMessage(handler.obtainMessage(0, null));
							return;
						}

						// After this fallback the list holds exactly one id, so the empty checks
						// below only matter if that fallback is removed.
						if (tournamentIdList.isEmpty()) {
							tournamentIdList = Arrays.asList(legacyTournamentId);
						}
						// Ids with no matching tournament in the tournament map are dropped. This
						// list can therefore be shorter than tournamentIdList, so the selected id
						// is read from it.
						info.tournamentList = createTournamentList(tournamentIdList);
						if (tournamentIdList.isEmpty()) {
							selectedTournamentId = -1;
						} else {
							selectedTournamentId = getSelectedTournamentId(info.tournamentList);
						}
					} else {
						// Later loads reuse the tournament list of the previous result instead of
						// rebuilding the map, so spinner positions keep their meaning.
						if (teamInfo != null) {
							info.tournamentList = teamInfo.getTournamentList();
						} else {
							info.tournamentList = createTournamentList(tournamentIdList);
						}
						selectedTournamentId = getSelectedTournamentId(info.tournamentList);
					}
					
					String tableUrl;
					// An empty URL skips the table fetch below and leaves tableData null.
					if (isTournamentCup() || tournamentIdList.isEmpty()) {
						tableUrl = "";
					} else {
						tableUrl = PropertiesHelper.getTournamentTableUrl(selectedTournamentId);
					}
					String scheduleUrl;
					if (tournamentIdList.isEmpty()) {
						scheduleUrl = "";
					} else {
						scheduleUrl = PropertiesHelper.getTournamentTeamScheduleUrl(selectedTournamentId, team.getId());
					}
					
					
					log.debug("Loading table info from url = %s", tableUrl);
					log.debug("Loading schedule info from url = %s", scheduleUrl);
					log.debug("Loading statistics info from url = %s", teamStatUrl);
					
					// A null string from the fetcher is skipped here, and any parse or network
					// error is only logged, so the load still continues.
					if (StringUtils.isNotEmpty(tableUrl)) {
						try {
							String jsonString = JSONFetcher.getJSONString(tableUrl, cache);
							if (jsonString != null) {
								JSONObject json = new JSONObject(jsonString);
								info.tableData = TournamentTable.createTableListFromJson(json);
							}
						} catch (Exception e) {
							log.error(e, "Failed to download json data from url = %s", tableUrl);
						}
					}

					if (StringUtils.isNotEmpty(scheduleUrl)) {
						try {
							log.debug("Loading tournament schedule from url %s", scheduleUrl);
							String jsonString = JSONFetcher.getJSONString(scheduleUrl, cache);
							if (jsonString != null) {
								JSONObject schedJson = new JSONObject(jsonString);
								info.schedule = Schedule.createScheduleListFromJson(schedJson);
							}
						} catch (Exception e) {
							log.error(e, "Failed to download json data from url = %s", scheduleUrl);
						}
					}

					// Unlike the table and schedule, a null string is not checked here; the
					// JSONObject constructor then throws and the outer catch logs it. An
					// IllegalArgumentException while parsing or filtering is logged with the
					// tournament id. Either way statistics stays null.
					try {
						log.debug("Loading tournament statistics from url %s", teamStatUrl);
						String jsonString = JSONFetcher.getJSONString(teamStatUrl, cache);
						JSONObject statJson = new JSONObject(jsonString);
						
						try {
							info.statistics = filterOutStatisticsForCurrentTournament(info.getTournamentList(), TournamentRankingStat.createRankingStatFromJson(statJson));
						} catch(IllegalArgumentException e) {
							log.error(e, "Failed to read statistics for tournament %d ", selectedTournamentId);
						}
					} catch (Exception e) {
						log.error(e, "Failed to download json data from url = %s", teamStatUrl);
					}

					// Uses this load's tournament list together with the current
					// selectedTournamentIndex.
					info.newsSection = getSection(info.getTournamentList());
					if (info.newsSection != null) {
						String sectionUrl = PropertiesHelper.getSectionUrl(info.newsSection);
						try {
							log.debug("Loading first news for url = %s", sectionUrl);
							JSONObject json = JSONFetcher.getObject(sectionUrl, cache, true);
							if (json != null) {
								ArticleSectionList articleList = ArticleSectionList.createArticleListFromJson(json);
								// Only the first section that holds a text article supplies
								// articleList; otherwise the field stays null or becomes an empty
								// list.
								List<ArticleSection> news = getNewsSections(articleList.getAllArticleSections());
								if (!news.isEmpty()) {
									info.articleList = getTextArticlesFromSectionList(news);
								}
							}
						} catch (Exception e) {
							log.error(e, "Failed to download json data from url = %s", sectionUrl);
						}
					}

					// what=1 tells DownloadHandler to apply the result.
					handler.sendMessage(handler.obtainMessage(1, info));
				}
				
				// On the first load (teamInfo null) the first tournament of this load is used, and
				// an empty list yields empty statistics. Later loads use getSelectedTournament,
				// which reads the previous result's list. Each stat list keeps only entries whose
				// tournament name equals the selected tournament's name.
				private TournamentRankingStat filterOutStatisticsForCurrentTournament(List<Tournament> tournamentList,
						TournamentRankingStat rankingStat) {

					Tournament selectedTournament = null;
					if(teamInfo == null) {
						if(tournamentList.isEmpty()) {
							return TournamentRankingStat.createRankingStatFromLists(Collections.<TournamentRankingAssistStat>emptyList(), Collections.<TournamentRankingGoalScorerStat>emptyList(), Collections.<TournamentRankingDisciplinaryStat>emptyList());							
						} else {
							selectedTournament = tournamentList.get(0);
						}
					} else {
						selectedTournament = getSelectedTournament();
					}
					
					List<TournamentRankingAssistStat> assistStatList = filterOutAssistStatForTournament(selectedTournament, rankingStat.getAssistStatList());
					List<TournamentRankingGoalScorerStat> goalScorerList = filterOutGoalStatForTournament(selectedTournament, rankingStat.getGoalScorerList());
					List<TournamentRankingDisciplinaryStat> disciplinaryList = filterOutDisciplinaryStatForTournament(selectedTournament, rankingStat.getDisciplinaryList());
					
					return TournamentRankingStat.createRankingStatFromLists(assistStatList, goalScorerList, disciplinaryList);
				}
				
				// Matches on tournament name, not id, so entries for two tournaments with the same
				// name both pass.
				private List<TournamentRankingAssistStat> filterOutAssistStatForTournament(Tournament selectedTournament, List<TournamentRankingAssistStat> assistStatList) {
					List<TournamentRankingAssistStat> result = new ArrayList<TournamentRankingAssistStat>();
					for(TournamentRankingAssistStat stat : assistStatList) {
						if(stat.getTournamentName().equals(selectedTournament.getName())) {
							result.add(stat);
						}
					}
					return result;
				}
				
				private List<TournamentRankingGoalScorerStat> filterOutGoalStatForTournament(Tournament selectedTournament, List<TournamentRankingGoalScorerStat> goalScorerStatList) {
					List<TournamentRankingGoalScorerStat> result = new ArrayList<TournamentRankingGoalScorerStat>();
					for(TournamentRankingGoalScorerStat stat : goalScorerStatList) {
						if(stat.getTournamentName().equals(selectedTournament.getName())) {
							result.add(stat);
						}
					}
					return result;
				}
				
				private List<TournamentRankingDisciplinaryStat> filterOutDisciplinaryStatForTournament(Tournament selectedTournament, List<TournamentRankingDisciplinaryStat> disciplinaryStatList) {
					List<TournamentRankingDisciplinaryStat> result = new ArrayList<TournamentRankingDisciplinaryStat>();
					for(TournamentRankingDisciplinaryStat stat : disciplinaryStatList) {
						if(stat.getTournamentName().equals(selectedTournament.getName())) {
							result.add(stat);
						}
					}
					return result;
				}


				// A single section is returned as is, even without text articles. With several,
				// only sections holding a TEXT article remain. [A(video only), B(text)] gives [B],
				// while [A(video only)] gives [A], and getTextArticlesFromSectionList then returns
				// an empty list.
				private List<ArticleSection> getNewsSections(List<ArticleSection> sections) {
					if (sections.size() > 1) {
						List<ArticleSection> filteredSections = new ArrayList<ArticleSection>();
						for (ArticleSection section : sections) {
							if (sectionHasTextArticles(section)) {
								filteredSections.add(section);
							}
						}
						sections = filteredSections;
					}
					return sections;
				}

				// Returns true at the first TEXT article; an empty section gives false.
				private boolean sectionHasTextArticles(ArticleSection section) {
					for (ArticleInfo article : section.getAllArticles()) {
						if (article.getType() == ArticleEnum.TEXT) {
							return true;
						}
					}
					return false;
				}

				// Returns the getArticles list of the first section whose getAllArticles contains
				// a TEXT item; the overview shows that list's first entry.
				private List<ArticleInfo> getTextArticlesFromSectionList(List<ArticleSection> sections) {
					for (ArticleSection section : sections) {
						if (sectionHasTextArticles(section)) {
							return section.getArticles();
						}
					}
					return Collections.emptyList();
				}
			}.start();
		}
	}

	/**
	 * Keeps the order of the ids, drops ids the map does not know, and keeps duplicates. It
	 * rebuilds the map on every call.
	 */
	private List<Tournament> createTournamentList(List<Integer> tournamentIdList) {
		List<Tournament> result = new ArrayList<Tournament>();
		SparseArray<Tournament> tournamentMap = createTournamentMap();
		for (Integer tournamentId : tournamentIdList) {
			Tournament tournament = tournamentMap.get(tournamentId);
			if (tournament != null) {
				result.add(tournament);
			}
		}
		return result;
	}

	/**
	 * The team-specific mapping wins: team id 42 looks up teamIdMap "42", and that value is looked
	 * up in newsSectionMap. If this gives null or empty, the section comes from the team and the
	 * selected tournament, or null when the index is past the list.
	 */
	private String getSection(List<Tournament> tournamentList) {
		Map<String, String> teamIdMap = PropertiesHelper.getTeamIdMap();
		Map<String, String> newsSectionMap = PropertiesHelper.getNewsSectionMap();

		String result = newsSectionMap.get(teamIdMap.get(Integer.toString(team.getId())));
		if (!StringUtils.isNotEmpty(result)) {
			if (selectedTournamentIndex >= tournamentList.size()) {
				result = null;
			} else {
				result = NewsUtils.getSectionFromTeamAndTournament(newsSectionMap, team,
						tournamentList.get(selectedTournamentIndex));
			}
		}
		return result;
	}

	/**
	 * setBackgroundDrawable exists on every API level, unlike View.setBackground.
	 */
	public static void setBackground(View view, Drawable drawable) {
		view.setBackgroundDrawable(drawable);
	}

	/**
	 * This class serves the purpose that the data for a team, such as a table
	 * position, latest news, table, tournament schedule, can be encapsulated
	 * into fragments to which the {@link TeamMasterFragment} can forward its
	 * data requests to. During its life, the {@link TeamMasterFragment} makes
	 * sure to call {@link #loadTeamInfoData(TeamMasterFragment, TeamInfo)} on
	 * each of the classes instances.
	 */
	private interface TeamFragment {

		/**
		 * Called on the main thread after each delivered load, possibly many times on the same
		 * instance.
		 */
		void loadTeamInfoData(TeamMasterFragment teamMasterFragment, TeamInfo	teamInfo);

		String getTitleString();

		void onFragmentResume();

		/**
		 * Matches Fragment.setArguments, so the Fragment subclasses below satisfy it without extra
		 * code; the ranking pages override it to ignore bundles.
		 */
		void setArguments(Bundle bundle);

	}

	/**
	 * getItem returns the prebuilt instances instead of creating pages, so every TeamFragment must
	 * also be a Fragment or the cast fails. Tab titles are the page titles in upper case.
	 */
	private static class TeamInfoPagerAdapter extends FragmentStatePagerAdapter {

		private List<TeamFragment> teamViews;

		public TeamInfoPagerAdapter(FragmentManager fm, List<TeamFragment> teamFragments) {
			super(fm);
			this.teamViews = teamFragments;
		}

		@Override
		public Fragment getItem(int position) {
			return (Fragment) teamViews.get(position);
		}

		@Override
		public int getCount() {
			return teamViews.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return StringUtils.toUpperCase(teamViews.get(position).getTitleString());
		}
	}

	/**
	 * One load's result, filled on the background thread and handed over through a Message. Any
	 * field is null when its fetch failed or was skipped. Table, schedule and ranking pages
	 * receive the whole object.
	 */
	private static class TeamInfo implements ResultDownloadData {

		public String newsSection;
		private TournamentRankingStat statistics;
		private Schedule schedule;
		private List<TournamentTable> tableData;
		protected List<ArticleInfo> articleList;
		private List<Tournament> tournamentList;

		public List<Tournament> getTournamentList() {
			return tournamentList;
		}

		public List<TournamentTable> getTableData() {
			return tableData;
		}

		public Schedule getSchedule() {
			return schedule;
		}

		public TournamentRankingStat getStatistics() {
			return statistics;
		}

	}

	/**
	 * Holds the fragment weakly so a pending message does not keep it alive. isDownloading is
	 * cleared for any attached fragment, so the next load can start, and a tournament picked
	 * meanwhile is loaded. The result itself is applied only while the fragment is resumed and has
	 * a view; otherwise it is dropped.
	 */
	private static class DownloadHandler extends Handler {

		/**
		 * Weak, so a pending message does not keep a destroyed fragment in memory.
		 */
		private WeakReference<TeamMasterFragment> fragmentRef;

		public DownloadHandler(TeamMasterFragment fragment) {
			super();
			this.fragmentRef = new WeakReference<TeamMasterFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			TeamMasterFragment fragment = fragmentRef.get();
			if (fragment == null) {
				log.warn("Got null fragment %s reference for handler", TeamMasterFragment.class.getName());
			} else if (fragment.isDetached()) {
				log.debug("fragment was detached");
			} else {
				fragment.isDownloading = false;
				if (fragment.isResumed() && fragment.getView() != null) {
					// what=1 carries a TeamInfo. Any other value, which is 0 from a failed id
					// fetch, shows the failure toast.
					if (msg.what == 1) {
						if (fragment.getSherlockActivity() != null) {
							fragment.dataLoaded((TeamInfo) msg.obj);
						}
					} else {
						fragment.downloadFailed();
					}
				}
				// The queued load runs even when this result was dropped because the fragment was
				// paused. It then returns early if the activity is gone.
				if (fragment.loadAgainAfterDownload) {
					fragment.loadAgainAfterDownload = false;
					fragment.loadTeamInfoForCurrentTeamId();
				}
			}
		}

	}

	/**
	 * The spinner's item id is the tournament id. setTournamentList stores the given reference,
	 * which is the list inside teamInfo, so callers must call notifyDataSetChanged afterwards.
	 */
	private static class TournamentAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private List<Tournament> tournamentList = Collections.emptyList();

		public TournamentAdapter(Context context) {
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setTournamentList(List<Tournament> tournamentList) {
			this.tournamentList = tournamentList;
		}

		public int getCount() {
			return tournamentList.size();
		}

		public Object getItem(int position) {
			return tournamentList.get(position);
		}

		public long getItemId(int position) {
			return tournamentList.get(position).getId();
		}

		/**
		 * Reuses convertView when given. Both item layouts must have a TextView as their root, or
		 * the casts fail.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView result;
			if (convertView == null) {
				result = (TextView) layoutInflater.inflate(R.layout.tournament_spinner_item, parent, false);
			} else {
				result = (TextView) convertView;
			}
			result.setText(getTournamentName(position));
			return result;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView result;
			if (convertView == null) {
				result = (TextView) layoutInflater.inflate(R.layout.tournament_spinner_dropdown_item, parent, false);
			} else {
				result = (TextView) convertView;
			}
			result.setText(getTournamentName(position));
			return result;
		}

		/**
		 * Returns an empty string instead of throwing for a null list or a position past its end,
		 * for example position 3 on a two-item list.
		 */
		private String getTournamentName(int position) {
			if (tournamentList == null) {
				log.debug("tournamentList is null");
				return "";
			} else if (tournamentList.size() <= position) {
				log.debug("tournamentList.size() = %d < %d", tournamentList.size(), position);
				return "";
			}
			return tournamentList.get(position).getName();
		}
	}

	/**
	 * Wraps the schedule and tournament list into a ResultData for the inherited reload. Spinner
	 * setup goes through the master so that all pages share one selected index. setupSpinner needs
	 * the master reference, which is set only in loadTeamInfoData.
	 */
	public static class TeamScheduleFragment extends ResultScheduleFragment implements TeamFragment {

		private TeamMasterFragment fragment;

		public void loadTeamInfoData(TeamMasterFragment teamMasterFragment, TeamInfo teamInfo) {
			this.fragment = teamMasterFragment;
			reloadData(new ResultData(teamInfo.getSchedule(), teamInfo.getTournamentList()));
		}

		public String getTitleString() {
			return getArguments().getString(TITLE);
		}

		@Override
		protected void setupSpinner(Spinner tournamentSpinner) {
			fragment.setupTournamentSpinner(tournamentSpinner);
		}

		/**
		 * Uses the tournament that createTeamFragments put in the arguments, which is null when no
		 * tournament was selected.
		 */
		public void displayMatchInfo(Match match) {
			Tournament tournament = (Tournament) getArguments().getSerializable("tournament");
			displayMatchInfo(tournament, match);
		}
	}

	/**
	 * Receives the whole TeamInfo, which supplies table data and the tournament list.
	 */
	public static class TeamTableFragment extends ResultTableFragment implements TeamFragment {

		private TeamMasterFragment fragment;

		public void loadTeamInfoData(TeamMasterFragment teamMasterFragment, TeamInfo teamInfo) {
			this.fragment = teamMasterFragment;
			reloadData(teamInfo);
		}

		public String getTitleString() {
			return getArguments().getString(TITLE);
		}

		@Override
		protected void setupSpinner(Spinner tournamentSpinner) {
			fragment.setupTournamentSpinner(tournamentSpinner);
		}

		@Override
		protected String getTournamentName(String tournamentName) {
			return showTournamentNameInHeader() ? super.getTournamentName(tournamentName)
					: getString(R.string.result_team);
		}

		@Override
		protected URI getHeaderImageUri() {
			return showTournamentNameInHeader() ? super.getHeaderImageUri() : null;
		}

		/**
		 * With zero or one tournament, the header shows the tournament name and the inherited
		 * header image. With two or more, it shows the team string and no image.
		 */
		private boolean showTournamentNameInHeader() {
			return resultData.getTournamentList().size() <= 1;
		}
	}

	/**
	 * Fetches its articles itself from the section URL, ignoring everything in TeamInfo except the
	 * news section name. It is only in the pager when that name is non-empty.
	 */
	public static class TeamNewsFragment extends NewsSectionFragment implements TeamFragment {

		public String getTitleString() {
			return getArguments().getString(TITLE);
		}

		public void loadTeamInfoData(TeamMasterFragment teamMasterFragment, TeamInfo teamInfo) {
			String url = PropertiesHelper.getSectionUrl(teamInfo.newsSection);
			loadSectionListFromUrl(url);
		}

		/**
		 * Shows the given article from this news section.
		 */
		public void showArticle(ArticleInfo articleInfo) {
			showArticleItem(articleInfo);
		}
	}
	
	/**
	 * Summarises the team: first text article, last played and next match, table positions, a
	 * follow toggle, a push-topic button and the tournament spinner. loadTeamInfoData uses views
	 * bound in onCreateView, so it needs this page's view to exist.
	 */
	public static class TeamOverviewFragment extends SportBaseFragment implements TeamFragment {

		private TeamMasterFragment fragment;

		private View imageHolder;
		private View imageLoaderHolder;
		private ImageView imageView;

		private ViewGroup tablePositionPlaceHolder;
		private ViewGroup matchesItemPlaceholder;
		private TextView titleTextView;

		private TextView descriptionTextView;
		private ArticleInfo articleInfo;
		private View articleView;
		private Spinner tournamentSpinner;
		private Button followToggleButton;
		private FollowedTeamsProperties followedManager;
		private ViewGroup newsContainer;
		private LayoutInflater inflater;
		private Button pushTopicConfigButton;

		/**
		 * {@inheritDoc}
		 */
		public String getTitleString() {
			return getArguments().getString(TITLE);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The follow store must exist before any load or resume refreshes the follow button.
			followedManager = new FollowedTeamsProperties(getActivity(), getSportProperties());
		}

		/**
		 * {@inheritDoc}
		 */
		public void loadTeamInfoData(TeamMasterFragment teamMasterFragment, TeamInfo teamInfo) {
			// Stored first, because the follow button, the spinner and every click handler go
			// through it.
			this.fragment = teamMasterFragment;
			
			addNewsArticle(teamInfo.articleList);
			addMatches(teamInfo.getSchedule());
			addTables(teamInfo.getTableData());
			updateFollowedButtonState();
			setupTournamentSpinner(teamInfo.getTournamentList());
		}

		@Override
		public void onFragmentResume() {
			super.onFragmentResume();
			updateFollowedButtonState();
		}

		/**
		 * Shows only the first article. The image and description views are only ever switched to
		 * VISIBLE here. A null or empty list hides the whole news block when the view is bound.
		 */
		private void addNewsArticle(List<ArticleInfo> articleList) {
			if (articleList != null && !articleList.isEmpty()) {
				newsContainer.setVisibility(View.VISIBLE);
				articleView.setPadding(0, 0, 0, 0);
				
				articleInfo = articleList.get(0);
				ArticleImage image = articleInfo.getImage();
				if (image != null) {
					imageHolder.setVisibility(View.VISIBLE);
					imageLoaderHolder.setVisibility(View.VISIBLE);
					loadImage(imageView, image);
				}

				titleTextView.setText(NewsListAdapter.cleanText(articleInfo.getTitle()));
				titleTextView.setVisibility(View.VISIBLE);

				if (articleInfo.hasDescription()) {
					descriptionTextView.setText(NewsListAdapter.createDescriptionSpannable(getActivity(), articleInfo));
					descriptionTextView.setVisibility(View.VISIBLE);
				}
				articleView.invalidate();
			} else if (newsContainer != null) {
				newsContainer.setVisibility(View.GONE);
			}
		}

		/**
		 * Clears the old rows and adds one row per table that contains the team, in the order
		 * given by sortTablesMostInterestingFirst.
		 */
		private void addTables(List<TournamentTable> tableData) {
			tablePositionPlaceHolder.removeAllViews();
			List<TournamentTable> tournamentTables = ResultTableFragment.sortTablesMostInterestingFirst(tableData);
			for (TournamentTable tournamentTable : tournamentTables) {
				View teamTablePositionView = createTeamTablePositionView(tournamentTable);
				if (teamTablePositionView != null) {
					tablePositionPlaceHolder.addView(teamTablePositionView);
				}
			}
		}

		/**
		 * Reads the followed ids again on each call. It runs on load, on resume and after a
		 * toggle, so changes made elsewhere show up.
		 */
		private void updateFollowedButtonState() {
			if (isTeamFollowed(fragment.getTeam())) {
				followToggleButton.setText(R.string.team_overview_follows_text);
				followToggleButton.setTextColor(getResources().getColor(R.color.darkestPinkFont));
				followToggleButton.setBackgroundResource(R.drawable.button_pink);
			} else {
				followToggleButton.setText(R.string.team_overview_follow_text);
				followToggleButton.setTextColor(getResources().getColor(R.color.white));
				followToggleButton.setBackgroundResource(R.drawable.button_red);
			}
		}

		/**
		 * Ids are stored as decimal strings, so team 42 is looked up as "42".
		 */
		private boolean isTeamFollowed(Team team) {
			return followedManager.getTeamIds().contains(Integer.toString(team.getId()));
		}

		/**
		 * Hidden for zero or one tournament, because there is nothing to choose.
		 */
		private void setupTournamentSpinner(List<Tournament> tournamentList) {
			if (shouldNotShowTournamentSpinner(tournamentList)) {
				tournamentSpinner.setVisibility(View.GONE);
			} else {
				fragment.setupTournamentSpinner(tournamentSpinner);
				tournamentSpinner.setVisibility(View.VISIBLE);
			}
		}

		private boolean shouldNotShowTournamentSpinner(List<Tournament> tournamentList) {
			return tournamentList.size() <= 1;
		}

		/**
		 * With no image downloader the article image is silently not loaded.
		 */
		private void loadImage(ImageView imageView, ArticleImage image) {
			if (getImageDownLoader() != null) {
				String url = image.getImageUrl();
				getImageDownLoader().downloadImage(ImageDownloader.createUri(url), imageView, image.getWidth(),
						image.getHeight());
			}
		}

		/**
		 * A null schedule leaves the previous rows in place. Otherwise it shows up to two rows:
		 * the last played game and the next scheduled one. The second row's divider is hidden. The
		 * debug log passes a new Exception so the stack trace is recorded when no game qualifies.
		 */
		private void addMatches(Schedule schedule) {
			if (schedule != null) {
				matchesItemPlaceholder.removeAllViews();
				List<Game> games = roundsToGames(schedule.getRounds());
				List<Game> filteredGames = getLastPlayedAndNextScheduledGame(sortGamesOnMatchDate(games));
				if (filteredGames.size() >= 1) {
					View match1 = createAndPopulateMatchView(filteredGames.get(0));
					matchesItemPlaceholder.addView(match1);
				} else {
					log.debug(new Exception(), "filter games len = %d, games len = %d, rounds len = %d", 
							filteredGames.size(), 
							games.size(), 
							schedule.getRounds().size());
				}
				if (filteredGames.size() >= 2) {
					View match2 = createAndPopulateMatchView(filteredGames.get(1));
					match2.findViewById(R.id.divider).setVisibility(View.GONE);
					matchesItemPlaceholder.addView(match2);
				}
			}
		}

		/**
		 * Sorts in place in ascending date order. The list comes from roundsToGames, so the
		 * schedule's own lists are not reordered.
		 */
		private List<Game> sortGamesOnMatchDate(List<Game> games) {
			Collections.sort(games, new Comparator<Game>() {
				public int compare(Game game1, Game game2) {
					return game1.getMatchDate().compareTo(game2.getMatchDate());
				}
			});
			return games;
		}

		/**
		 * The higher score is shown in bold, and a draw leaves both names regular. For example,
		 * 2-1 bolds the home name and shows "2 - 1". A game that has not started shows greyed
		 * names and its match time instead of a score.
		 */
		private View createAndPopulateMatchView(final Game game) {
			View view = inflater.inflate(R.layout.list_item_team_overview_match, null);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showMatchInSchedule(game);
				}
			});

			TextView homeTeamTextView = (TextView) view.findViewById(R.id.homeTeamName);
			ImageView homeTeamImageView = (ImageView) view.findViewById(R.id.homeTeamLogo);
			TextView awayTeamTextView = (TextView) view.findViewById(R.id.awayTeamName);
			ImageView awayTeamImageView = (ImageView) view.findViewById(R.id.awayTeamLogo);
			TextView matchStatusTextView = (TextView) view.findViewById(R.id.matchStatus);
			TextView matchDateTextView = (TextView) view.findViewById(R.id.matchDate);

			loadTeamLogo(homeTeamImageView, game.getHomeTeam());
			loadTeamLogo(awayTeamImageView, game.getAwayTeam());

			homeTeamTextView.setText(game.getHomeTeam().getName());
			awayTeamTextView.setText(game.getAwayTeam().getName());

			awayTeamTextView.setTypeface(Typeface.DEFAULT);
			homeTeamTextView.setTypeface(Typeface.DEFAULT);

			if (game.getHomeTeam().getScore() > game.getAwayTeam().getScore()) {
				homeTeamTextView.setTypeface(Typeface.DEFAULT_BOLD);
			}
			if (game.getAwayTeam().getScore() > game.getHomeTeam().getScore()) {
				awayTeamTextView.setTypeface(Typeface.DEFAULT_BOLD);
			}
			
			if (game.getStatus() == MatchStatus.NOT_STARTED) {
				int color = view.getResources().getColor(R.color.match_inactive_team_color);
				homeTeamTextView.setTextColor(color);
				awayTeamTextView.setTextColor(color);
			}

			int backgroundId = MatchStatusUtils.getCenteredBackgroundId(game.getStatus());
			ViewUtils.setBackgroundResource(matchStatusTextView, backgroundId);
			matchDateTextView.setText(DateUtils.getDayMonYear(game.getMatchDate()));
			
			if (game.getStatus() == MatchStatus.NOT_STARTED) {
				matchStatusTextView.setText(game.getMatchTime());
			} else {
				matchStatusTextView.setText(game.getHomeTeam().getScore() + " - " + game.getAwayTeam().getScore());
			}

			return view;
		}

		private void showMatchInSchedule(Game game) {
			fragment.showMatchInScheduleViewWithoutAnimation(game);
		}

		/**
		 * After the loop, schedulerGame is the latest game with status ENDED, or the earliest game
		 * when none has ended. nextScheduledGame is the earliest game that comes after it. The loop
		 * walks the date-sorted list from the end and stops at the first ENDED game. Example with
		 * statuses [ENDED, ENDED, NOT_STARTED, NOT_STARTED]: i=3 and i=2 set nextScheduledGame, i=1
		 * breaks, and the result is [games[1], games[2]]. If every game has ENDED, only the last
		 * game is returned. If none has, only games[0] is returned. An empty list gives an empty
		 * result.
		 */
		private List<Game> getLastPlayedAndNextScheduledGame(List<Game> games) {
			Game nextScheduledGame = null;
			Game schedulerGame = null;
			for (int i = games.size() - 1; i >= 0; i--) {
				schedulerGame = games.get(i);
				if (schedulerGame.getStatus() == MatchStatus.ENDED) {
					break;
				}
				nextScheduledGame = schedulerGame;
			}
			List<Game> result = new ArrayList<Game>();
			// The status check tells a loop stopped by an ENDED game apart from a loop that ran to
			// the start. In the second case both variables point at games[0], and that game is
			// added only once, through nextScheduledGame.
			if (schedulerGame != null && schedulerGame.getStatus() == MatchStatus.ENDED) {
				result.add(schedulerGame);
			}
			if (nextScheduledGame != null) {
				result.add(nextScheduledGame);
			}
			return result;
		}

		/**
		 * Flattens the games in round order into a new list that the sort may reorder.
		 */
		private List<Game> roundsToGames(List<Round> rounds) {
			List<Game> result = new ArrayList<Game>();
			for (Round round : rounds) {
				result.addAll(round.getGames());
			}
			return result;
		}

		/**
		 * Logos are looked up by the team's external id, not its id.
		 */
		private void loadTeamLogo(ImageView logoImageView, Team team) {
			String url = PropertiesHelper.getTeamLogoBigUrlForExternalId(team.getExternalId());
			getImageDownLoader().downloadImage(ImageDownloader.createUri(url), logoImageView);
		}

		/**
		 * Returns null when the team is not in the table (index -1). The position is shown
		 * 1-based, so index 0 shows "1". A table without a name falls back to the selected
		 * tournament's name.
		 */
		private View createTeamTablePositionView(TournamentTable tournamentTable) {
			View result = null;
			int index = ResultTableFragment.getTeamTablePosition(fragment.getTeam(), tournamentTable.getTableData());
			if (index != -1) {
				result = inflater.inflate(R.layout.list_team_table_position_item, null);
				TextView tournamentNameTextView = (TextView) result.findViewById(R.id.tournamentNameTextView);
				TextView tablePositionTextView = (TextView) result.findViewById(R.id.tablePositionTextView);
				if (StringUtils.isEmpty(tournamentTable.getName())) {
					tournamentNameTextView.setText(fragment.getSelectedTournament().getName());
				} else {
					tournamentNameTextView.setText(tournamentTable.getName());
				}
				tablePositionTextView.setText(Integer.toString(index + 1));
			}
			return result;
		}

		private void showOverviewArticle() {
			fragment.showArticle(articleInfo);
		}

		private void showArticleList() {
			fragment.showArticleList();
		}

		private void showTable() {
			fragment.showTableView();
		}

		/**
		 * Keeps the inflater for the match and table rows built later. The push-topic button is
		 * hidden when the device check fails.
		 */
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			this.inflater = inflater;
			View rootView = inflater.inflate(R.layout.fragment_team_overview, container, false);

			rootView.findViewById(R.id.showMoreNews).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					showArticleList();
				}
				
			});
			articleView = rootView.findViewById(R.id.articleView);
			newsContainer = (ViewGroup) rootView.findViewById(R.id.newsContainer);
			
			ViewGroup articleContainer = (ViewGroup) rootView.findViewById(R.id.articleContainer);
			TeamMasterFragment.setBackground(articleContainer, container.getResources().getDrawable(
					R.drawable.list_item_background_light));
			articleContainer.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					showOverviewArticle();
				}
				
			});
			
			titleTextView = (TextView) rootView.findViewById(R.id.title);
			TextViewHelper.setCustomFont(container.getContext(), titleTextView);
			descriptionTextView = (TextView) rootView.findViewById(R.id.description);

			imageHolder = rootView.findViewById(R.id.imageHolder);
			imageLoaderHolder = rootView.findViewById(R.id.imageLoaderHolder);
			imageView = (ImageView) rootView.findViewById(R.id.imageView);

			matchesItemPlaceholder = (ViewGroup) rootView.findViewById(R.id.matchesItemPlaceholder);

			tournamentSpinner = (Spinner) rootView.findViewById(R.id.tournamentSpinnerLayout).findViewById(
					R.id.tournamentSpinner);

			tablePositionPlaceHolder = (ViewGroup) rootView.findViewById(R.id.tablePositionItemPlaceholder);
			tablePositionPlaceHolder.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					showTable();
				}
				
			});
			
			followToggleButton = (Button) rootView.findViewById(R.id.followToggleButton);
			followToggleButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					toggleFollowedState();
				}
			});
			
			pushTopicConfigButton = (Button) rootView.findViewById(R.id.pushTopicConfigButton);
			if (supportsGcm()) {
				pushTopicConfigButton.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						showPushConfig();
					}
				});
			} else {
				pushTopicConfigButton.setVisibility(View.GONE);
			}
			return rootView;
		}
		
		private void showPushConfig() {
			fragment.showPushConfig();
		}

		/**
		 * Toggles membership by the decimal id string, then repaints the button from the stored
		 * state.
		 */
		private void toggleFollowedState() {
			String teamId = Integer.toString(fragment.getTeam().getId());
			followedManager.addOrRemoveTeamId(teamId);
			updateFollowedButtonState();
		}
		
		/**
		 * Only UnsupportedOperationException from the device check counts as no support; any other
		 * exception propagates.
		 */
		private boolean supportsGcm() {
			boolean result = false;
			try {
				GCMRegistrar.checkDevice(getActivity());
				result = true;
			} catch (UnsupportedOperationException e) {
				result = false;
			}
			return result;
		}
	}
	
	/**
	 * The title is kept in a field because setArguments ignores bundles here. The master reference
	 * set in loadTeamInfoData is what setupSpinner needs.
	 */
	public static class TeamRankingGoalFragment extends ResultRankingGoalFragment implements TeamFragment {

		private String title;
		private TeamMasterFragment fragment;

		public String getTitleString() {
			return title;
		}

		public void loadTeamInfoData(TeamMasterFragment teamMasterFragment,
				TeamInfo teamInfo) {
			this.fragment = teamMasterFragment;
			reloadData(teamInfo, false);
		}

		@Override
		protected void setupSpinner(Spinner tournamentSpinner) {
			fragment.setupTournamentSpinner(tournamentSpinner);
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setArguments(Bundle bundle) {
			// Don't do anything
		}
	}

	/**
	 * Same shape as the goal page: the title is set through setTitle, bundles are ignored, and
	 * spinner setup goes through the master.
	 */
	public static class TeamRankingAssistFragment extends ResultRankingAssistFragment implements TeamFragment {

		private String title;
		private TeamMasterFragment fragment;

		public String getTitleString() {
			return title;
		}

		public void loadTeamInfoData(TeamMasterFragment teamMasterFragment,
				TeamInfo teamInfo) {
			this.fragment = teamMasterFragment;
			reloadData(teamInfo, false);
		}

		@Override
		protected void setupSpinner(Spinner tournamentSpinner) {
			fragment.setupTournamentSpinner(tournamentSpinner);
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setArguments(Bundle bundle) {
			// Don't do anything
		}
	}

	/**
	 * Same shape as the goal page: the title is set through setTitle, bundles are ignored, and
	 * spinner setup goes through the master.
	 */
	public static class TeamRankingDisciplinaryFragment extends ResultRankingDisciplinaryFragment implements TeamFragment {

		private String title;
		private TeamMasterFragment fragment;

		public String getTitleString() {
			return title;
		}

		public void loadTeamInfoData(TeamMasterFragment teamMasterFragment,
				TeamInfo teamInfo) {
			this.fragment = teamMasterFragment;
			reloadData(teamInfo, false);
		}

		@Override
		protected void setupSpinner(Spinner tournamentSpinner) {
			fragment.setupTournamentSpinner(tournamentSpinner);
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setArguments(Bundle bundle) {
			// Don't do anything
		}
	}
}
