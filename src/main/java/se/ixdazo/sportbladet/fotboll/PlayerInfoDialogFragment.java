/*
 * Shows a player's details in a view that can be dismissed. The header (name and team logo) is
 * filled straight from the fragment arguments. A background thread fetches the player's JSON
 * through a cache and posts either a parsed PlayerInfo or a failure to a handler on the UI thread.
 * On success the pager adapter passes the data to a biography page and a statistics page. Each
 * page renders at once if its view exists, or else marks a pending update that its own onStart
 * applies. Tapping the root view pops the back stack.
 */
package se.ixdazo.sportbladet.fotboll;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import org.json.JSONObject;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.fotboll.data.PlayerInfo;
import se.ixdazo.sportbladet.fotboll.data.PlayerStatistics;
import se.ixdazo.sportbladet.fotboll.footballfield.data.CountryNameConverter;
import se.ixdazo.sportbladet.util.Cache;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.JSONFetcher;
import se.ixdazo.sportbladet.util.PlayerStatisticsListAdapter;
import se.ixdazo.sportbladet.util.PlayerStatisticsListSectionedAdapter;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.view.ScaleImageView;

public class PlayerInfoDialogFragment extends BaseFragment {
	
	private static final Logger log = Logger.getLogger();
	/**
	 * Argument keys. PLAYER_SHIRT_NUMBER and TEAM_NAME are also written into the biography page's
	 * own arguments, which is where that page reads them back.
	 */
	public static final String PLAYER_ID = "player.id";
	public static final String PLAYER_FULLNAME = "player.fullname";
	public static final String TEAM_NAME = "team.name";
	public static final String TEAM_EXTERNAL_ID = "team.external.id";
	public static final String PLAYER_SHIRT_NUMBER = "player.shirt.number";
	/**
	 * Kept static because the static nested pager adapter has no outer instance to read titles
	 * from; they are assigned in setupComponents before the adapter is asked for page titles.
	 */
	private static String biographyTitle;
	private static String statisticsTitle;
	
	private View spinnerView;
	private View tabhost;
	private View noDetailsView;
	private ImageView teamLogoImageView;
	private TextView nameTextView;
	
	private BiographyFragment biographyFragment;
	private StatisticsFragment statisticalFragment;
	private PlayerInfoPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	
	/**
	 * Holds -1 when the arguments carry no player id, and that value is then appended to the
	 * details URL as is.
	 */
	private int playerId;
	private String playerFullname;
	private String teamName;
	private String teamExternalId;
	
	/**
	 * Both pages are created once per instance, so the pager adapter and setPlayerInfo always
	 * refer to the same two fragment objects.
	 */
	public PlayerInfoDialogFragment() {
		biographyFragment = new BiographyFragment();
		statisticalFragment = new StatisticsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_player_info_dialog, container, false);
		setupComponents(rootView);
		setupCallbacks(rootView);
		return rootView;
	}

	/**
	 * Arguments must be read first, because prefillView uses the name and team id and
	 * loadPlayerInfo uses the player id. This runs on every start, so each start begins a new
	 * download.
	 */
	@Override
	public void onStart() {
		super.onStart();
		getAndStoreArgumentData();
		prefillView();
		loadPlayerInfo();
	}

	/**
	 * The shirt number is not kept in a field; it only travels to the biography page through that
	 * page's arguments.
	 */
	private void getAndStoreArgumentData() {
		playerId = getPlayerIdFromArgument();
		int playerShirtNumber = getPlayerShirtNumberFromArgument();
		playerFullname = getPlayerFullNameFromArgument();
		teamName = getTeamNameFromArgument();
		teamExternalId = getTeamExternalIdFromArgument();
		
		addPlayerShirtNumberToFragment(biographyFragment, playerShirtNumber);
		addTeamNameToFragment(biographyFragment, teamName);
	}

	/**
	 * Creates and attaches an empty bundle when the fragment has none, so later puts land in the
	 * fragment's own arguments instead of being lost.
	 */
	private Bundle getArgumentsFromFragment(Fragment fragment) {
		Bundle args = fragment.getArguments();
		if (args == null) {
			args = new Bundle();
			fragment.setArguments(args);
		}
		return args;
	}
	
	private void addPlayerShirtNumberToFragment(Fragment fragment, int shirtNumber) {
		Bundle args = getArgumentsFromFragment(fragment);
		args.putInt(PLAYER_SHIRT_NUMBER, shirtNumber);
	}

	private void addTeamNameToFragment(Fragment fragment, String teamName) {
		Bundle args = getArgumentsFromFragment(fragment);
		args.putString(TEAM_NAME, teamName);
	}

	private String getPlayerFullNameFromArgument() {
		return getArguments().getString(PLAYER_FULLNAME);
	}
	
	private int getPlayerIdFromArgument() {
		return getArguments().getInt(PLAYER_ID, -1);
	}
	
	private int getPlayerShirtNumberFromArgument() {
		// Defaults to 0, which the biography page treats as "no number" because it only shows
		// values above 0.
		return getArguments().getInt(PLAYER_SHIRT_NUMBER, 0);
	}
	
	private String getTeamNameFromArgument() {
		return getArguments().getString(TEAM_NAME);
	}
	
	private String getTeamExternalIdFromArgument() {
		return getArguments().getString(TEAM_EXTERNAL_ID);
	}
	
	

	private void setupComponents(View view) {
		spinnerView = view.findViewById(R.id.playerDetailsSpinner);
		noDetailsView = view.findViewById(R.id.noDetailsView);
		tabhost = view.findViewById(android.R.id.tabhost);
		teamLogoImageView = (ImageView) view.findViewById(R.id.teamLogoView);
		nameTextView = (TextView) view.findViewById(R.id.playerName);
		viewPager = (ViewPager) view.findViewById(R.id.playerInfoPager);
		PagerTabStrip pagerTitleStrip = (PagerTabStrip) view.findViewById(R.id.pagerTitleStrip);
		// Uses the child fragment manager because the two pages live inside this fragment rather
		// than directly in the activity.
		pagerAdapter = new PlayerInfoPagerAdapter(getChildFragmentManager(), biographyFragment, statisticalFragment);
		viewPager.setAdapter(pagerAdapter);
		pagerTitleStrip.setTabIndicatorColorResource(R.color.actionbar_background);
		biographyTitle = getString(R.string.player_biography_title);
		statisticsTitle = getString(R.string.player_statistics_title);
	}

	private void setupCallbacks(View view) {
		// A click anywhere on the root view that no child view consumes closes the player view.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeFragment();
			}
		});
	}
	/**
	 * Serves exactly two pages: position 0 is the biography and every other position is the
	 * statistics page.
	 */
	private static class PlayerInfoPagerAdapter extends FragmentStatePagerAdapter {
		
		private BiographyFragment biographyFragment;
		private StatisticsFragment statisticalFragment;

		public PlayerInfoPagerAdapter(FragmentManager fragmentManager, BiographyFragment biographyFragment, StatisticsFragment statisticalFragment) {
			super(fragmentManager);
			this.biographyFragment = biographyFragment;
			this.statisticalFragment = statisticalFragment;
		}

		/**
		 * Both pages receive the same PlayerInfo; only the biography page also needs the image
		 * downloader, for the player photo.
		 */
		public void setPlayerInfo(PlayerInfo playerInfo, ImageDownloader imageDownloader) {
			biographyFragment.setPlayerInfo(playerInfo, imageDownloader);
			statisticalFragment.setPlayerInfo(playerInfo);
		}
		
		@Override
		public Fragment getItem(int index) {
			return index == 0 ? biographyFragment : statisticalFragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? biographyTitle : statisticsTitle;
		}
		
	}
	
	/**
	 * Page showing the player's photo, body data, age, country, team and shirt number.
	 */
	public static class BiographyFragment extends Fragment {
		
		private ImageDownloader imageDownloader;
		private TextView shirtNumberTextView;
		private ScaleImageView photoImageView;
		private TextView heightTextView;
		private TextView weightTextView;
		private TextView ageTextView;
		private TextView countryTextView;
		private TextView teamTextView;
		private TextView positionTextView;
		private CountryNameConverter countryNameConverter;
		private PlayerInfo playerInfo;
		private boolean pendingUpdate;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.player_info_biography, container, false);
			shirtNumberTextView = (TextView) rootView.findViewById(R.id.shirtNumber);
			photoImageView = (ScaleImageView) rootView.findViewById(R.id.playerPhoto);
			ageTextView = (TextView) rootView.findViewById(R.id.age);
			heightTextView = (TextView) rootView.findViewById(R.id.height);
			weightTextView = (TextView) rootView.findViewById(R.id.weight);
			countryTextView = (TextView) rootView.findViewById(R.id.country);
			teamTextView = (TextView) rootView.findViewById(R.id.team);
			positionTextView = (TextView) rootView.findViewById(R.id.position);
			countryNameConverter = CountryNameConverter.getInstance(getResources());
			
			return rootView;
		}
		
		/**
		 * If the view or activity is not there yet, the data is stored and pendingUpdate defers
		 * rendering until onStart.
		 */
		public void setPlayerInfo(PlayerInfo playerInfo, ImageDownloader imageDownloader) {
			this.playerInfo = playerInfo;
			this.imageDownloader = imageDownloader;
			if (isInitialized()) {
				updateInfo();
			} else {
				pendingUpdate = true;
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			if (pendingUpdate) {
				updateInfo();
				pendingUpdate = false;
			}
		}

		/**
		 * countryTextView is assigned in onCreateView, so a non-null value means the views have
		 * been looked up.
		 */
		private boolean isInitialized() {
			return countryTextView != null && getActivity() != null;
		}

		/**
		 * Optional fields are only written when PlayerInfo reports them present, so absent values
		 * leave whatever the layout shows. Team name and shirt number come from this fragment's
		 * arguments rather than from PlayerInfo.
		 */
		private void updateInfo() {
			if (playerInfo.hasWeight()) {
				weightTextView.setText(playerInfo.getWeight() + " kg");
			}
			if (playerInfo.hasHeight()) {
				heightTextView.setText(playerInfo.getHeight() + " cm");
			}
			if (playerInfo.hasPlayerPosition()) {
				positionTextView.setText(playerInfo.getPlayerPosition().getPositionName());
			}
			if (playerInfo.hasDateOfBirth()) {
				ageTextView.setText(getAgeString(playerInfo.getDateOfBirth()));
			}
			teamTextView.setText(getArguments().getString(TEAM_NAME));
			countryTextView.setText(countryNameConverter.getCountryNameFromCountryCode(playerInfo.getCountry()));
			loadPlayerPhoto(photoImageView, playerInfo.getExternalId());
			int shirtNumber = getArguments().getInt(PLAYER_SHIRT_NUMBER);
			if (shirtNumber > 0) {
				shirtNumberTextView.setText(Integer.toString(shirtNumber));
			}
		}

		private void loadPlayerPhoto(ImageView view, String playerExternalId) {
			String url = PropertiesHelper.getPlayerPhotoUrl(playerExternalId);
			// Passes the view's current measured size as the required size; before the view has
			// been measured both values are 0.
			downloadImage(url, R.drawable.placeholder_player, view, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		
		/**
		 * Counts whole years by stepping the birth date forward one year at a time until it passes
		 * now, starting from -1. Example: a date 20 years and one day ago passes now after 21
		 * steps, giving 20. A date one day short of 20 years passes after 20 steps, giving 19. A
		 * date after now returns "-1".
		 */
		private String getAgeString(Date dateOfBirth) {
			Calendar birthDate = Calendar.getInstance();
			birthDate.setTime(dateOfBirth);
			Calendar now = Calendar.getInstance();
			int years = -1;
			while (!birthDate.after(now)) {
				birthDate.add(Calendar.YEAR, 1);
				years++;
			}
			return Integer.toString(years);
		}
		
		private void downloadImage(final String urlString, final int loadingDrawableId, final ImageView imageView, final int requiredWidth, final int requiredHeight) {
			// Without a downloader, set through setPlayerInfo, no photo request is made.
			if (imageDownloader != null) {
				imageDownloader.downloadImage(ImageDownloader.createUri(urlString), loadingDrawableId, imageView, requiredWidth, requiredHeight);
			}
		}
		
	}
	
	/**
	 * Page listing the player's statistics as one section per tournament.
	 */
	public static class StatisticsFragment extends SportBaseFragment {
		
		private PlayerInfo playerInfo;
		private PlayerStatisticsListSectionedAdapter adapter;
		private ListView listView;
		private View noStatisticsTextView;
		private boolean pendingUpdate;

		/**
		 * Does nothing unless the fragment is attached. Otherwise it rebuilds every section from
		 * scratch: each PlayerStatistics becomes a section titled by its tournament name, and its
		 * rows are built from the shared statistics map. When no sections result, the list is
		 * hidden and the "no statistics" view is shown in its place.
		 */
		public void updateList() {
			if (isAdded()) {
				adapter.clear();
				for (PlayerStatistics statistic : playerInfo.getStatistics()) {
					PlayerStatisticsListAdapter listAdapter = new PlayerStatisticsListAdapter(PropertiesHelper.getPlayerStatisticsMap(), statistic);
					adapter.addSection(statistic.getTournamentName(), listAdapter);
				}
				if (adapter.isEmpty()) {
					listView.setVisibility(View.INVISIBLE);
					noStatisticsTextView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					noStatisticsTextView.setVisibility(View.INVISIBLE);
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.player_info_statistics, container, false);
			noStatisticsTextView = rootView.findViewById(R.id.noStatisticsTextView);
			adapter = new PlayerStatisticsListSectionedAdapter();
			listView = (ListView) rootView.findViewById(R.id.statisticsListView);
			listView.setAdapter(adapter);
			listView.setDividerHeight(0);
			return rootView;
		}
		
		public void setPlayerInfo(PlayerInfo playerInfo) {
			this.playerInfo = playerInfo;
			if (isInitialized()) {
				updateList();
			} else {
				pendingUpdate = true;
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			if (pendingUpdate) {
				updateList();
				pendingUpdate = false;
			}
		}

		/**
		 * listView is set in onCreateView, so this is true only once the view exists and an
		 * activity is attached.
		 */
		private boolean isInitialized() {
			return listView != null && getActivity() != null;
		}

	}
	
	private void closeFragment() {
		getSportBaseActivity().popBackStack();
	}
	
	/**
	 * An empty or missing team external id hides the logo entirely instead of requesting an image.
	 */
	private void prefillView() {
		nameTextView.setText(playerFullname);
		if (StringUtils.isEmpty(teamExternalId)) {
			teamLogoImageView.setVisibility(View.GONE);
		} else {
			loadTeamLogo(teamLogoImageView, teamExternalId);
		}
	}
	
	private void loadTeamLogo(ImageView view, String teamExternalId) {
		String url = PropertiesHelper.getTeamLogoMediumUrlForExternalId(teamExternalId);
		getImageDownLoader().downloadImage(ImageDownloader.createUri(url), view, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	private void showPlayerInfoView() {
		tabhost.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The net result is that the tabs are gone and only the "no details" view is visible.
	 */
	private void showNoPlayerInfoView() {
		showPlayerInfoView();
		noDetailsView.setVisibility(View.VISIBLE);
		tabhost.setVisibility(View.GONE);
	}
	
	private void hideSpinner() {
		spinnerView.setVisibility(View.GONE);
	}
	
	/**
	 * Order matters only for visibility: the spinner is removed and the tabs shown before the
	 * pages receive their data.
	 */
	private void setupPlayer(PlayerInfo playerInfo) {
		hideSpinner();
		showPlayerInfoView();
		pagerAdapter.setPlayerInfo(playerInfo, getImageDownLoader());
	}
	
	private void downloadFailed() {
		showNoPlayerInfoView();
		hideSpinner();
	}

	/**
	 * Everything the thread needs (handler, URL, cache and valid statistic keys) is captured on
	 * the UI thread first, so the thread does no fragment or context access. The thread sends what
	 * = 1 with a PlayerInfo on success and what = 0 when the fetch returns null or any exception
	 * is thrown, including JSON parse errors.
	 */
	private void loadPlayerInfo() {
		Context context = getActivity().getApplicationContext();
		final Handler handler = new DownloadHandler(this);
		// The player id is appended directly to the details URL, so the configured URL must end
		// where an id is expected.
		final String playerInfoUrl = PropertiesHelper.getPlayerDetailsUrl() + playerId;
		final Cache cache = Cache.getCacheForDir(context.getCacheDir());
		// The keys of the same statistics map used by the list adapters decide which statistic
		// types PlayerInfo keeps while parsing.
		final Set<String> validStatisticsType = PropertiesHelper.getPlayerStatisticsMap().keySet();
		
		log.debug("player details url = %s", playerInfoUrl);
		new Thread() {
			public void run() {
				try {
					String jsonString = JSONFetcher.getJSONString(playerInfoUrl, cache);
					if (jsonString == null) {
						Message msg = handler.obtainMessage(0, null);
						handler.sendMessage(msg);
					} else {
						JSONObject jsonObject = new JSONObject(jsonString);
						PlayerInfo playerInfo = PlayerInfo.createPlayerInfoFromJson(jsonObject, validStatisticsType);
						Message msg = handler.obtainMessage(1, playerInfo);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					log.error(e, "Failed get player info");
					Message msg = handler.obtainMessage(0, null);
					handler.sendMessage(msg);
				}

			};
		}.start();
	}
	



	/**
	 * Handler that keeps only a weak reference to the fragment, so a pending
	 * download does not keep the fragment alive.
	 */
	private static class DownloadHandler extends Handler {

		/**
		 * The weak reference lets the fragment be collected while a download is still running;
		 * get() then returns null and the result is discarded.
		 */
		private WeakReference<PlayerInfoDialogFragment> fragmentRef;

		public DownloadHandler(PlayerInfoDialogFragment fragment) {
			fragmentRef = new WeakReference<PlayerInfoDialogFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayerInfoDialogFragment fragment = fragmentRef.get();
			// Results are applied while this fragment has its view, also while it is paused;
			// otherwise they are dropped. onStart starts a new download on each start.
			if (fragment != null && fragment.getView() != null) {
				// A success result is applied only when the fragment still has an activity; a
				// failure result only needs the view.
				if (msg.what == 1) {
					if (fragment.getSherlockActivity() != null) {
						fragment.setupPlayer((PlayerInfo) msg.obj);
					}
				} else if (msg.what == 0) {
					fragment.downloadFailed();
				}
			} else {
				//Got message in inactive fragment
				log.warn("Got inactive activity reference for handler");
			}
		}
	}

}
