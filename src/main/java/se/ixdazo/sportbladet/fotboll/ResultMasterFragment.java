/*
 * Shows one tournament's results as swipeable tabs: league table, match schedule and goal, assist
 * and disciplinary rankings. loadTournamentInfoFromBackend runs a background thread that fetches
 * up to three JSON documents through a shared cache and fills a TournamentData. It posts the
 * result to a DownloadHandler, which calls setupPager on the UI thread only while the fragment is
 * resumed and has a view. setupPager builds a ResultPagerAdapter holding only the pages that have
 * data, then pushes the same data into every child fragment. Tournament details live in the
 * arguments Bundle, so setTournament must run before any load, and setupWidgets (from onStart)
 * must run before the visibility helpers touch the views.
 */
package se.ixdazo.sportbladet.fotboll;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.ErrorScreen;
import se.ixdazo.sportbladet.PlayerSelectedListener;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.ResultDownloadData;
import se.ixdazo.sportbladet.data.Schedule;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.data.TournamentRankingStat;
import se.ixdazo.sportbladet.data.TournamentTable;
import se.ixdazo.sportbladet.result.ResultRankingAssistFragment;
import se.ixdazo.sportbladet.result.ResultRankingDisciplinaryFragment;
import se.ixdazo.sportbladet.result.ResultRankingGoalFragment;
import se.ixdazo.sportbladet.result.ResultScheduleFragment;
import se.ixdazo.sportbladet.result.ResultTableFragment;
import se.ixdazo.sportbladet.util.Cache;
import se.ixdazo.sportbladet.util.JSONFetcher;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.Statistics;

/**
 * The five child page fragments are created once per instance and reused on every reload; only
 * their data and arguments are replaced.
 */
public class ResultMasterFragment extends SportBaseFragment {

    private static final Logger log = Logger.getLogger();

    private ResultTableFragment tableFragment = new ResultTableFragment();
    private ResultScheduleFragment scheduleFragment = new ResultScheduleFragment();
    private ResultRankingGoalFragment goalStatFragment = new ResultRankingGoalFragment();
    private ResultRankingAssistFragment assistStatFragment = new ResultRankingAssistFragment();
    private ResultRankingDisciplinaryFragment disciplinaryStatFragment = new ResultRankingDisciplinaryFragment();
    /**
     * Set on the UI thread by setupPager from the object the download thread built; hasData and
     * createResultsFragments read it.
     */
    private TournamentData tournamentData;
    private PagerTabStrip tabStrip;
    private TextView noTournamentDataTextView;
    private ViewPager viewPager;
    private ResultPagerAdapter resultPagerAdapter;
    /**
     * Read in onResume but not assigned in this class, so it stays false here.
     */
    private boolean doNotReloadOnResume;

    @Override
    public void onDestroy() {
        log.debug("Setting static fragment reference to null");
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log.debug("ResultMasterFragment.onCreate()");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Each resume triggers a full reload. onResume can also start a download, so both paths
        // may run.
        reload();
    }

    @Override
    public void reload() {
        // Without an activity, the cache directory and fragment manager needed by the load cannot
        // be reached.
        if(getActivity() == null) {
            log.warn("reload called when not in active state, return");
            return;
        }
        loadTournamentInfoFromBackend();
    }

    @Override
    public void homeButtonPressed() {
        super.homeButtonPressed();
        popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.activity_result, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        log.debug("ResultMasterFragment.onStart()");
        // The view only exists after onCreateView, so view lookups are done here rather than in
        // onCreate.
        setupWidgets();
    }

    @Override
    public void onResume() {
        log.debug("ResultMasterFragment.onResume()");
        super.onResume();
        // A non-positive id means no usable tournament. getTournamentId reads the serialized
        // Tournament, which must already be in the arguments.
        if (!doNotReloadOnResume && getTournamentId() > 0) {
            loadTournamentInfoFromBackend();
            // Reports a "results" view for this tournament id each time the screen resumes with a
            // valid tournament.
            new Statistics().doStatisticsRequest(getActivity(), "results", getTournamentId());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the error screen: "go back" leaves the screen as it is, while "try again"
        // hides stale pages and starts a fresh download.
        if(ErrorScreen.goBackPressed(requestCode, resultCode)) {
            return;
        }

        if(ErrorScreen.tryAgainPressed(requestCode, resultCode)) {
            hidePager();
            loadTournamentInfoFromBackend();
        }
    }

    /**
     * Caches the three views that the show/hide helpers and setupPager use. Those helpers
     * dereference these fields, so they fail if called before onStart.
     */
    private void setupWidgets() {
        viewPager = (ViewPager)getView().findViewById(R.id.resultsPager);
        tabStrip = (PagerTabStrip)getView().findViewById(R.id.pagerTitleStrip);
        noTournamentDataTextView = (TextView) getView().findViewById(R.id.noTournamentDataTextView);
    }

    /**
     * Shown when the handler receives any message code other than 1. It swaps the pages for the
     * no-data text and stops the progress indicator.
     */
    private void downloadFailed() {
        Toast.makeText(getActivity(), R.string.results_download_failed, Toast.LENGTH_LONG).show();
        showNoData();
        hidePager();
        hideLoader();
    }

    /**
     * Runs on the UI thread with freshly downloaded data. If no source produced anything, only the
     * no-data text is shown; otherwise the pager is rebuilt from scratch.
     */
    private void setupPager(TournamentData data) {
        tournamentData = data;
        // Only non-null is checked, so an empty table list passes here, even though
        // createResultsFragments adds the table page only when that list is non-empty.
        if(!hasData()) {
            showNoData();
            hidePager();
            hideLoader();
        }
        else {
            try {
                // Only the table and schedule pages get the tournament and names copied into their
                // arguments; the ranking pages get the data alone.
                addCountryAndTournamentNames(tableFragment);
                addCountryAndTournamentNames(scheduleFragment);

                // A new adapter on each load, so pages that lost their data since the last load
                // disappear.
                resultPagerAdapter = new ResultPagerAdapter(getActivity().getSupportFragmentManager());

                createResultsFragments(resultPagerAdapter);

                viewPager.setAdapter(resultPagerAdapter);
                // Keeps every page alive off screen. With 5 pages the limit is 4, so no page is
                // destroyed while swiping. With one page the value is 0, which ViewPager raises to
                // its default of 1.
                viewPager.setOffscreenPageLimit(resultPagerAdapter.getCount() - 1);
                tabStrip.setTabIndicatorColorResource(R.color.actionbar_background);

                viewPager.setCurrentItem(0);

                // Ranking pages report a player either with a Team or with a team name; only the
                // name form is forwarded, to the private displayPlayerInfo below.
                PlayerSelectedListener listener = new PlayerSelectedListener() {
                    @Override
                    public void displayPlayerInfo(int playerId, String playerName, Team team) {
                        //NOP
                    }

                    @Override
                    public void displayPlayerInfo(int playerId, String playerName, String teamName) {
                        ResultMasterFragment.this.displayPlayerInfo(playerId, playerName, teamName);
                    }
                };

                goalStatFragment.setOuterFragment(listener);
                assistStatFragment.setOuterFragment(listener);
                disciplinaryStatFragment.setOuterFragment(listener);

                goalStatFragment.reloadData(data, true);
                assistStatFragment.reloadData(data, true);
                disciplinaryStatFragment.reloadData(data, true);
                tableFragment.reloadData(data);
                scheduleFragment.reloadData(data);

                // The list of pages was already replaced in setViewData; this second notification
                // comes after the child fragments have new data.
                hideLoader();
                resultPagerAdapter.notifyDataSetChanged();
            } catch(IllegalArgumentException e) {
                log.debug(e, "Failed to setup view pager");
            }
            showPager();
        }
    }

    /**
     * Creates the child's argument Bundle if missing, then copies the tournament, its name and its
     * country from this fragment's own Tournament. Null names are logged but stored anyway.
     */
    private void addCountryAndTournamentNames(Fragment fragment) {
        if(fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
        if(getTournamentName() == null) {
            log.debug("tournament name is null!!");
        }
        if(getCountryName() == null) {
            log.debug("country name is null!!");
        }
        fragment.getArguments().putSerializable("tournament", getTournament());
        fragment.getArguments().putString("tournamentName", getTournamentName());
        fragment.getArguments().putString("tournamentCountryName", getCountryName());
    }

    private void showPager() {
        viewPager.setVisibility(View.VISIBLE);
    }

    private void hidePager() {
        viewPager.setVisibility(View.GONE);
    }

    private void hideLoader() {
        hideTabBarProgress();
    }

    private void showLoader() {
        showTabBarProgress();
    }

    private void hideNoData() {
        noTournamentDataTextView.setVisibility(View.GONE);
    }

    private void showNoData() {
        noTournamentDataTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the whole Tournament under "tournament"; the private getters below read only that
     * entry. The separate fields written by setTournamentInfo are not read anywhere in this class.
     */
    public void setTournament(Tournament tournament) {
        getOrCreateArguments().putSerializable("tournament", tournament);
        setTournamentInfo(tournament.getId(), tournament.getName(), tournament.getCountry(), tournament.isCup());
    }

    /**
     * Writes id, name, country and cup flag as separate argument keys. tournamentIsCup is unboxed
     * by putBoolean, so a null value throws a NullPointerException.
     */
    public void setTournamentInfo(int tournamentID, String tournamentName,
                                  String countryName, Boolean tournamentIsCup) {
        getOrCreateArguments().putInt("tournamentId", tournamentID);
        getOrCreateArguments().putString("tournamentName", tournamentName);
        getOrCreateArguments().putString("tournamentCountryName", countryName);
        getOrCreateArguments().putBoolean("tournamentIsCup", tournamentIsCup);
    }

    /**
     * Returns null if setTournament was never called. The id, name, country and cup getters then
     * throw a NullPointerException.
     */
    private Tournament getTournament() {
        return (Tournament) getOrCreateArguments().getSerializable("tournament");
    }

    private int getTournamentId() {
        return getTournament().getId();
    }

    private String getTournamentName() {
        return getTournament().getName();
    }

    private String getCountryName() {
        return getTournament().getCountry();
    }

    private boolean isTournamentCup() {
        return getTournament().isCup();
    }

    /**
     * Lazily creates the Bundle so the setters can run before the fragment is attached.
     */
    private Bundle getOrCreateArguments() {
        if(getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    /**
     * Builds two parallel lists in a fixed tab order: table, schedule, goals, assists, discipline.
     * Index i of titles must label index i of views, so each page and its title are added
     * together.
     */
    private void createResultsFragments(ResultPagerAdapter resultPagerAdapter) {
        List<Fragment> resultViews = new ArrayList<Fragment>();
        List<String> viewTitles = new ArrayList<String>();

        // Cup tournaments never download a table (see loadTournamentInfoFromBackend), so for them
        // this page is always left out.
        if(tournamentData.tableData != null && !tournamentData.tableData.isEmpty()) {
            viewTitles.add(getString(R.string.result_table));
            resultViews.add(tableFragment);
        }
        // A schedule only needs to be non-null; there is no emptiness check as there is for the
        // table.
        if(tournamentData.schedule != null) {
            viewTitles.add(getString(R.string.result_schedule));
            resultViews.add(scheduleFragment);
        }
        if(tournamentData.statistics != null && tournamentData.statistics.hasGoalScorerStat()) {
            viewTitles.add(getString(R.string.result_goal_stat));
            resultViews.add(goalStatFragment);
        }
        if(tournamentData.statistics != null && tournamentData.statistics.hasAssistStat()) {
            viewTitles.add(getString(R.string.result_assist_stat));
            resultViews.add(assistStatFragment);
        }
        if(tournamentData.statistics != null && tournamentData.statistics.hasDisciplinaryStat()) {
            viewTitles.add(getString(R.string.result_discipline_stat));
            resultViews.add(disciplinaryStatFragment);
        }

        // Replaces the adapter's lists and notifies it, so getCount and getPageTitle follow these
        // lists from now on.
        resultPagerAdapter.setViewData(resultViews, viewTitles);
    }

    /**
     * True as soon as any one source is present, checked in the same order as the tabs. For
     * example, a missing table plus a schedule gives true.
     */
    private boolean hasData() {
        boolean hasData = false;
        if(tournamentData != null) {
            if(tournamentData.tableData != null) {
                hasData = true;
            }
            else if(tournamentData.schedule != null) {
                hasData = true;
            }
            else if(tournamentData.statistics != null && tournamentData.statistics.hasGoalScorerStat()) {
                hasData = true;
            }
            else if(tournamentData.statistics != null && tournamentData.statistics.hasAssistStat()) {
                hasData = true;
            }
            else if(tournamentData.statistics != null && tournamentData.statistics.hasDisciplinaryStat()) {
                hasData = true;
            }
        }
        return hasData;
    }

    private void displayPlayerInfo(int playerId, String playerName, String teamName) {
        // No team id or tournament name is known here
        displayPlayerInfo(playerId, 0, playerName, teamName, "");
    }

    /**
     * Base for ranking pages that need to open a player's details in the master fragment.
     * setOuterFragment must be called before showPlayerStatistics, or the forward call throws a
     * NullPointerException.
     */
    public static class ResultRankingFragmentBase extends SportBaseFragment {
        private ResultMasterFragment fragment;

        public void setOuterFragment(ResultMasterFragment fragment) {
            this.fragment = fragment;
        }

        protected ResultMasterFragment getFragment() {
            return fragment;
        }

        /**
         * tournamentName is accepted but not forwarded; the master fills in its own defaults.
         */
        protected void showPlayerStatistics(int playerId, String playerName, String teamName, String tournamentName) {
            log.debug("Showing selected player id = %d", playerId);
            fragment.displayPlayerInfo(playerId, playerName, teamName);
        }
    }

    /**
     * FragmentStatePagerAdapter backed by two parallel lists. It starts with immutable empty
     * lists, so getCount is 0 until setViewData is called.
     */
    private static class ResultPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> resultViews = Collections.emptyList();
        private List<String> viewTitles = Collections.emptyList();

        public ResultPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public ResultPagerAdapter(FragmentManager fragmentManager, List<Fragment> info, List<String> titles) {
            super(fragmentManager);
            resultViews = info;
            viewTitles = titles;
        }

        /**
         * Takes the lists as given, without copying them, and notifies the pager right away so it
         * requeries the page count and items.
         */
        public void setViewData(List<Fragment> info, List<String> titles) {
            resultViews = info;
            viewTitles = titles;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return resultViews.get(position);
        }

        @Override
        public int getCount() {
            return resultViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are shown upper-cased. An index beyond the titles list throws, which is why
            // both lists must match in length.
            return StringUtils.toUpperCase(viewTitles.get(position));
        }
    }

    /**
     * Holds the outcome of the three downloads. Any field stays null when its fetch or parse
     * failed, or was skipped.
     */
    private static class TournamentData implements ResultDownloadData {
        private List<TournamentTable> tableData;
        private Schedule schedule;
        private TournamentRankingStat statistics;

        /**
         * This screen has no tournament list, so it always reports an empty one.
         */
        @Override
        public List<Tournament> getTournamentList() {
            return Collections.emptyList();
        }

        @Override
        public List<TournamentTable> getTableData() {
            return tableData;
        }

        @Override
        public Schedule getSchedule() {
            return schedule;
        }

        @Override
        public TournamentRankingStat getStatistics() {
            return statistics;
        }
    }

    /**
     * Holds the fragment only weakly, so a pending download does not keep a destroyed fragment in
     * memory. It is created on the UI thread in loadTournamentInfoFromBackend, so its messages are
     * handled there.
     */
    private static class DownloadHandler extends Handler {
        private WeakReference<ResultMasterFragment> fragmentRef;

        public DownloadHandler(ResultMasterFragment fragment) {
            fragmentRef = new WeakReference<ResultMasterFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment has been garbage collected since the download started, so there is
            // nothing left to update.
            ResultMasterFragment fragment = fragmentRef.get();
            if (fragment == null) {
                log.warn("Got null activity %s reference for handler", ResultMasterFragment.class.getName());
                return;
            }
            // Results that arrive while paused or after the view is gone are dropped; the reload
            // on the next resume fetches them again.
            if (!fragment.isResumed() || fragment.getView() == null) {
                return;
            }
            // The download thread always sends code 1, even when every source failed; setupPager
            // then shows the no-data state through hasData.
            if (msg.what == 1) {
                fragment.setupPager((TournamentData) msg.obj);
            } else {
                fragment.downloadFailed();
            }
        }
    }

    /**
     * Must be called on the UI thread with the tournament already set. Each call starts a new
     * thread; earlier ones are not cancelled, and their results also reach setupPager.
     */
    public void loadTournamentInfoFromBackend() {
        if (!isAdded()) {
            log.debug("loadTournamentInfoFromBackend: not added");
            return ;
        }
        log.debug("loadTournamentInfoFromBackend");
        // Hides old pages and the no-data text and shows the progress indicator until the handler
        // reports back.
        hidePager();
        hideNoData();
        showLoader();
        // Cup tournaments get no table URL, so the thread skips the table request.
        final String tournamentTableUrl = isTournamentCup()
                ? "" : PropertiesHelper.getTournamentTableUrl(getTournamentId());

        // The schedule URL is a format template that takes the tournament id.
        final String tournamentScheduleUrl = String.format(PropertiesHelper.getTournamentScheduleUrl(),getTournamentId());

        final String tournamentStatUrl = PropertiesHelper.getTournamentRankingStatUrl(getTournamentId());

        // All three requests share one cache in the app's cache directory, passed to JSONFetcher.
        final Cache cache = Cache.getCacheForDir(getActivity().getCacheDir());

        final Handler handler = new DownloadHandler(ResultMasterFragment.this);

        // Fetches the table, schedule and statistics one after another. Each step has its own
        // try/catch, so a network or JSON error in one leaves just that field null and the later
        // steps still run.
        Thread downloader = new Thread() {
            @Override
            public void run() {
                TournamentData data = new TournamentData();

                // A null response leaves the table null without logging an error.
                if (StringUtils.isNotEmpty(tournamentTableUrl)) {
                    try {
                        log.debug("Loading result table from url %s", tournamentTableUrl);
                        String responseString = JSONFetcher.getJSONString(tournamentTableUrl, cache);
                        if (responseString != null) {
                            JSONObject object = new JSONObject(responseString);
                            // Parse errors from the table factory are logged separately from
                            // download or JSON syntax errors, which the outer catch logs.
                            try {
                                data.tableData = TournamentTable.createTableListFromJson(object);
                            } catch (IllegalArgumentException e) {
                                log.error(e, "Failed to read tournament table for tournament url %s ", tournamentTableUrl);
                            }
                        }
                    } catch (Exception e) {
                        log.error(e, "Failed to download json data from url = %s", tournamentTableUrl);
                    }
                }
                // Runs for every tournament, cup or not.
                try {
                    log.debug("Loading tournament schedule from url %s", tournamentScheduleUrl);
                    String responseString = JSONFetcher.getJSONString(tournamentScheduleUrl, cache);
                    if (responseString != null) {
                        JSONObject object = new JSONObject(responseString);
                        try {
                            data.schedule = Schedule.createScheduleListFromJson(object);
                        } catch (IllegalArgumentException e) {
                            log.error(e, "Failed to read schedule for tournament %d ", getTournamentId());
                        }
                    }
                } catch(Exception e) {
                    log.error(e, "Failed to download json data from url = %s", tournamentScheduleUrl);
                }
                // One response feeds all three ranking tabs; each tab is shown only if the parsed
                // stat reports having that kind of data.
                try {
                    log.debug("Loading tournament statistics from url %s", tournamentStatUrl);
                    String responseString = JSONFetcher.getJSONString(tournamentStatUrl, cache);
                    if (responseString != null) {
                        JSONObject object = new JSONObject(responseString);
                        try {
                            data.statistics = TournamentRankingStat.createRankingStatFromJson(object);
                        } catch (IllegalArgumentException e) {
                            log.error(e, "Failed to read statistics for tournament %d ", getTournamentId());
                        }
                    }
                } catch(Exception e) {
                    log.error(e, "Failed to download json data from url = %s", tournamentStatUrl);
                }
                // Code 1 carries the filled TournamentData to the handler, which checks the
                // fragment's state before using it.
                Message msg = handler.obtainMessage(1, data);
                handler.sendMessage(msg);

            }
        };
        downloader.start();
    }
}
