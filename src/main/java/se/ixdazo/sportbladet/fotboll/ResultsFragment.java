/*
 * Builds the results screen as an expandable list. Its first group always holds the followed
 * tournaments, in the order they were followed, and falls back to a single add entry when none are
 * followed. After it comes one group per country, sorted by country name. setupData fetches
 * followed ids, team ids and the sport's tournaments on a background thread and posts a ResultData
 * to a DownloadHandler, which passes it on only while the fragment is resumed and visible. Loads
 * start from reload, onResume, a deferred visibility hint or a bus event, and a tapped tournament
 * goes to the host activity.
 */
package se.ixdazo.sportbladet.fotboll;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.Country;
import se.ixdazo.sportbladet.data.FollowedTournament;
import se.ixdazo.sportbladet.follow.FollowedTeamsProperties;
import se.ixdazo.sportbladet.follow.FollowedTournamentsProperties;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.ResultsTournamentSectionExpandableAdapter;
import se.ixdazo.sportbladet.util.Statistics;

public class ResultsFragment extends SportBaseFragment {
	
	public interface OnResultSelectedListener {
		public void onResultSelected(FollowedTournament data);
	}
	
    private static final Logger log = Logger.getLogger();
	private ResultsTournamentSectionExpandableAdapter sectionsAdapter;
	private ResultData resultData;
	private OnResultSelectedListener callback;
	private ExpandableListView listView;
	private String followedTournamentString;
	private String addTournamentString;
	private boolean silentLoading;
	private boolean pendingReload;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The host activity must implement the listener, because showResultForTournament calls
			// it without a null check; any other host fails here at attach time.
			callback = (OnResultSelectedListener)activity;
		} catch (ClassCastException e){
			throw new ClassCastException(activity.toString() + " must implement OnResultSelectedListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
    	// The adapter is built once per activity creation and reused by every later
    	// setupSectionList, which only swaps its data.
    	sectionsAdapter = new ResultsTournamentSectionExpandableAdapter(getSportApplication(), new ResultsTournamentSectionExpandableAdapter.ItemSelectedListener() {
			@Override
			public void tournamentSelected(FollowedTournament data) {
				showResultForTournament(data);
			}
		});
    	followedTournamentString = getString(R.string.followed_tournaments_followed);
    	addTournamentString = getString(R.string.followed_tournaments_add_button);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		new Statistics().doStatisticsRequest(getActivity(), "resultat");
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_results, container, false);
    }

    @Override
    public void onFragmentResume() {
    	super.onFragmentResume();
    	getSportBaseActivity().setResultDrawerSelection();
    	reload();
    }
    
    @Override
    public void reload() {
    	super.reload();
    	// setupData needs getActivity(), so a reload before the fragment is added is deferred
    	// until a setUserVisibleHint call once it is added.
    	if (isAdded()){
    		setupData();
    	} else {
    		pendingReload = true;
    	}
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	// The deferred load runs on the first hint call after the fragment is added, whether it
    	// is becoming visible or hidden.
    	if (pendingReload && isAdded()) {
    		pendingReload = false;
    		setupData();
    	}
    }
    
	@Override
    public void onResume() {
    	super.onResume();
    	// The first resume fetches data. Later resumes rebuild the list from the cached resultData
    	// without fetching again, unless the followed tournaments changed while the list was away
    	// (it hears their events only while resumed).
    	if (resultData == null || !resultData.followedIdsList.equals(
    			new FollowedTournamentsProperties(getActivity(), getSportProperties()).getTournamentIds())){
    		// List.equals is order-sensitive, so reordering the followed ids also forces a fetch:
    		// cached [3, 7] against stored [7, 3] calls setupData.
    		setupData();
    	} else {
      		setupSectionList();
    	}
    	// Registering after the data check means an event can only arrive once the list is set up;
    	// onPause removes it again.
    	getEventBus().register(this);
    }
	
	@Override
	public void onPause() {
		super.onPause();
		getEventBus().unregister(this);
	}
    
	/**
	 * The event bus calls this on the main thread, and only between onResume and onPause while the
	 * fragment is registered.
	 */
	public void onEventMainThread(FollowedTournamentsProperties.TournamentsSetEvent event) {
		log.debug("Received TeamSetEvent, reloading gui");
		setupData();
	}
	
    private void showResultForTournament(FollowedTournament data) {
		log.debug("display tournament %s", data );
		callback.onResultSelected(data);
	}

	/**
	 * Replaces the cached data that onResume later compares against, then redraws.
	 */
	private void setupTournamentData(ResultData data) {
		resultData = data;
		setupSectionList();
	}

    private void findViews() {
    	// getView is only non-null after onCreateView, which is why this runs from
    	// onActivityCreated.
    	listView = (ExpandableListView)getView().findViewById(R.id.listView);
    	listView.setOnScrollListener(new ImageDownloader.OnListScrollAdapter());
    	listView.setGroupIndicator(null);
	}

    protected int getTitleTextId() {
    	return R.string.results;
    }
    private void hideLoader() {
    	// A silent load never showed the progress bar, so it is not hidden; the flag is reset so
    	// the next load starts loud unless the argument is set again.
    	if (!silentLoading){
    		hideTabBarProgress();
    	}
    	silentLoading = false;
    }
    
    private void showLoader(){
		// Only the first load after the argument is set is silent, because reading it also clears
		// it.
		silentLoading = getAndClearArgumentValue("silentLoading");
    	if (!silentLoading){
    		showTabBarProgress();
    	}		
	}
    
    /**
     * Returns false when the fragment has no arguments. Otherwise it writes false back, so a
     * second call always returns false: with silentLoading=true the first call gives true and the
     * next gives false.
     */
    private boolean getAndClearArgumentValue(String key){
    	Bundle bundle = getArguments();
		if (bundle == null){
			return false;
		}
		boolean value = bundle.getBoolean(key, false);
		getArguments().putBoolean(key, false);
    	return value;
    }

    private void setupSectionList() {
    	setListData();
		listView.setAdapter(sectionsAdapter);
		// Group 0 always exists because setListData puts the followed group first, so the followed
		// tournaments always start expanded.
		listView.expandGroup(0);
		hideLoader();
    }
    
    private void setListData() {
		List<Country> list = new ArrayList<Country>();
		list.add(createFollowedTournamentsCountry());
		// Followed tournaments appear twice: once in the followed group and again under their
		// country.
		list.addAll(createCountryList(resultData.tournamentList));
		
		sectionsAdapter.setData(list);
	}
    
    private Country createFollowedTournamentsCountry(){
        Country country = Country.createCountry(followedTournamentString);
        // The placeholder entry only shows when no ids are followed. Ids that match no loaded
        // tournament are skipped, so the group can also end up empty.
        if (resultData.followedIdsList.isEmpty()){
    		country.addTournament(FollowedTournament.createEmptyTournament(addTournamentString));
        } else {
        	SparseArray<FollowedTournament> tournamentMap = createTournamentMap();
        	// Iterating the id list, not the map, keeps the group in follow order.
        	for (Integer id : resultData.followedIdsList) {
        		FollowedTournament tournament = tournamentMap.get(id);
        		if (tournament != null) {
        			country.addTournament(tournament);
        		}
    		}
        }
        return country;
    }

    private SparseArray<FollowedTournament> createTournamentMap() {
    	SparseArray<FollowedTournament> array = new SparseArray<FollowedTournament>();
    	for (FollowedTournament tournament : resultData.tournamentList) {
    		// append behaves like put for keys out of order, so when two tournaments share an id
    		// the later one wins.
    		array.append(tournament.getId(), tournament);
		}
    	return array;
	}

	private List<Country> createCountryList(List<FollowedTournament> tournamentList) {
		// TreeMap orders the countries by their string name, and each country keeps its
		// tournaments in list order.
		Map<String, Country> map = new TreeMap<String, Country>();
		for (FollowedTournament tournament : tournamentList) {
			String nation = tournament.getCountry();
			Country country = map.get(nation);
			if (country == null) {
				country = Country.createCountry(nation);
				map.put(nation, country);
			}
			country.addTournament(tournament);
		}
		return new ArrayList<Country>(map.values());
	}

	private void setupData(){
    	// The context is taken on the main thread while the fragment is added, which reload
    	// guarantees, because the worker thread must not depend on getActivity later.
    	final Context context = getActivity();
    	// The handler is created on the calling main thread, so handleMessage runs there and can
    	// touch views.
    	final Handler handler = new DownloadHandler(this);
		showLoader();
    	Thread t = new Thread(){
    		@Override
    		public void run() {
    			// A fresh local ResultData is filled off the main thread, so the field stays
    			// unchanged until the handler installs the new one.
    			ResultData resultData = new ResultData();
    			resultData.followedIdsList = new FollowedTournamentsProperties(context, getSportProperties()).getTournamentIds();
    			resultData.tournamentList = FollowedTournament.createFollowedTournamentListFromTournament(resultData.followedIdsList, new FollowedTeamsProperties(
    					context, getSportProperties()).getTeamIds(), getTournamentWithTeamsListForSport(PropertiesHelper.getTournamentsUrl()), PropertiesHelper.getSportProperties());
    			handler.sendMessage(handler.obtainMessage(DownloadHandler.RESULT_DATA, resultData));
    		}
    	};
    	t.start();
    }
    
	/**
	 * Holds the fragment weakly. Results that arrive when the fragment is gone, paused, detached
	 * or not visible are dropped, and the loader is hidden.
	 */
	private static class DownloadHandler extends Handler {
		
		private static final int RESULT_DATA = 1;
		private WeakReference<ResultsFragment> fragmentRef;
		
		public DownloadHandler(ResultsFragment fragment) {
			fragmentRef = new WeakReference<ResultsFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ResultsFragment fragment = fragmentRef.get();
			// A dropped result leaves resultData as it was, so the next onResume either redraws
			// old data or fetches again.
			if (fragment == null || !fragment.isResumed() || fragment.isDetached()) {
				log.warn("Got inactive fragment reference for handler");
				if (fragment != null) {
					fragment.hideLoader();
				}
			} else {
				// Hidden but resumed fragments also drop the result; only the loader is cleared.
				if (msg.what == RESULT_DATA && fragment.isVisible()){
					fragment.setupTournamentData((ResultData) msg.obj);
				} else {
					fragment.hideLoader();
				}
			}
		}
	}
	
	private static class ResultData {
		/**
		 * Serves both to build the followed group and, in onResume, to detect whether the followed
		 * set changed.
		 */
		private List<Integer> followedIdsList;
		private List<FollowedTournament> tournamentList;
	}
}
