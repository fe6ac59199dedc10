/*
 * Parses settings XML (first a raw resource bundled with the app, then a remote file) and stores
 * each key/value attribute pair as a string in a private SharedPreferences file, which the public
 * getters read back at call time. The getters turn these strings into URLs, lists and maps. sync()
 * parses the bundled file and creates the SportProperties instance on the caller's thread. It then
 * starts a worker thread that may fetch the remote XML, caches the news section JSON, loads the
 * silly season menu, runs the callback and notifies listeners. The context has to be set through
 * setContext before sync or any getter, because every prefs read goes through it.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.BuildConfig;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.ArticleInfo;
import se.ixdazo.sportbladet.data.ArticleSection;
import se.ixdazo.sportbladet.data.ArticleSectionList;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.data.TournamentInfo;

public class PropertiesHelper {
	
	private static final Logger log = Logger.getLogger();

	/**
	 * Name of the SharedPreferences file that holds every synced setting, the cached news section
	 * JSON and the last loaded date.
	 */
	private static final String SYNCED_PREFS_FILE_NAME = "settings";

	private static final String SETTINGS_BASE_URL = "https://www.sportnews.example/svn/mobile/fotboll2012/";
	/**
	 * The build type picks the remote file: "stage" builds (in any letter case) fetch
	 * app-android-stage.xml, and all other builds fetch app-android.xml.
	 */
	private static final String SETTINGS_URL = SETTINGS_BASE_URL
			+ (BuildConfig.BUILD_TYPE.equalsIgnoreCase("stage") ? "app-android-stage.xml"
					: "app-android.xml");
	
	/**
	 * The bundled settings are parsed at the start of every sync, so the getters have values even
	 * when the network fetch fails. The same stage check chooses the resource.
	 */
	private static final int INCLUDED_SETTINGS = BuildConfig.BUILD_TYPE
			.equalsIgnoreCase("stage") ? R.raw.fotboll_settings_stage
			: R.raw.fotboll_settings;

	/**
	 * Each constant must match a "key" attribute in the settings XML, because processNodeList
	 * stores values under the attribute text exactly as written.
	 */
	private static final String PREFS_KEY_ALL_NEWS_SECTIONS_PATH = "allNewsSectionsPath";
	private static final String PREFS_KEY_TOPIC_EXT_ID_TO_TEAM_ID_MAP_KEYS = "topicExternalIdToTeamIdMap";
	private static final String PREFS_KEY_LOCKED_VERSIONS = "lockedVersionsAndroid";
	private static final String PREFS_KEY_BASE_ARTICLE_URL = "baseUrlArticle";
	private static final String PREFS_KEY_BASE_AB_SITE_URL = "baseAbSiteUrl";
	private static final String PREFS_KEY_FACEBOOK_COMMENT_URL = "facebookCommentUrl";
	private static final String PREFS_KEY_BASE_URL_MESSAGE_SERVER_LIST = "baseUrlMessageServerList";
	private static final String PREFS_KEY_BASE_URL_MESSAGE_SERVER_REGISTER = "baseUrlMessageServerRegister";
	private static final String PREFS_KEY_FOLLOWED_NEWS_SECTIONS_KEYS = "followedTeamsNewsSections";
	private static final String PREFS_KEY_MATCH_EVENT_FILTER_REGEX_KEYS = "matchEventFilterRegEx";
	private static final String PREFS_KEY_TOURNAMENTS_URL = "allTournamentsUrl";
	private static final String PREFS_KEY_MATCH_TV_INFO_URL = "matchTvInfoUrl";
	private static final String PREFS_KEY_TV_NU_URL = "tvNuUrl";
	private static final String PREFS_KEY_MATCH_COVER_IT_LIVE_KEYS = "matchCovertItLiveKeys";
	private static final String PREFS_KEY_URL_BLOGG_PREFIX = "urlBloggPrefix";
	private static final String PREFS_KEY_URL_BLOGG_RSS_REGEX = "urlBloggRssRegEx";
	private static final String PREFS_KEY_URL_MINIFIER_PREFIX = "urlMinifierPrefix";
	private static final String PREFS_KEY_MATCH_STATISTICS_KEYS = "matchStatisticsKeysAndOrder";
	private static final String PREFS_KEY_PLAYER_STATISTICS_KEYS = "playerStatisticsKeysAndOrder";
	private static final String PREFS_KEY_ODDS_URL = "oddsUrl";
	private static final String PREFS_KEY_ODDS_PROVIDER = "oddsProviderNew";
	private static final String PREFS_KEY_ODDS_PROVIDER_NAME_TITLE = "oddsProviderNameTitle";
	private static final String PREFS_KEY_TOURNAMENT_OLD_ID_TO_NEW_ID = "tournamentOldIdToNewId";
	private static final String PREFS_KEY_TEAM_OLD_ID_TO_NEW_ID = "teamOldIdToNewId";
	private static final String PREFS_KEY_SILLY_SEASON_MENU_SECTIONS_PATH = "sillySeasonAllSectionsPath";
	private static final String PREFS_KEY_SILLY_SEASON_PATH = "sillySeasonPath";
	private static final String PREFS_KEY_SILLY_SEASON_ACTIVE = "sillySeasonActive";
	private static final String PREFS_KEY_MATCHES_FOR_DATE_URL = "matchesForDateUrl";
	private static final String PREFS_KEY_MATCH_DETAILS_URL = "matchDetailsUrl";
	private static final String PREFS_KEY_PLAYER_INFO_URL = "playerInfoUrl";
	private static final String PREFS_KEY_BASE_SECTION_URL = "baseUrlSection";
	private static final String PREFS_KEY_PLAYER_PHOTO_URL = "baseUrlPlayerPhotoUrl";
	private static final String PREFS_KEY_TEAM_LOGO_BIG_URL = "teamLogoBigUrl";
	private static final String PREFS_KEY_TEAM_LOGO_MEDIUM_URL = "teamLogoMediumUrl";
	private static final String PREFS_KEY_TEAM_LOGO_SMALL_URL = "teamLogoSmallUrl";
	private static final String PREFS_KEY_COUNTRY_FLAG_URL = "countryFlagUrl";
	private static final String PREFS_KEY_ABOUT = "aboutApp";
	private static final String PREFS_KEY_TEAM_RANKING_STAT_URL = "teamRankingStatUrl";
	private static final String PREFS_KEY_TOURNAMENT_RANKING_STAT_URL = "tournamentRankingStatUrl";
    private static final String PREFS_KEY_TEAM_TOURNAMENT_URL = "teamTournamentUrl";
    private static final String PREFS_KEY_TOURNAMENT_TABLE_URL = "tournamentTableUrl";
    private static final String PREFS_KEY_TOURNAMENT_SCHEDULE_URL = "tournamentScheduleUrl";
    private static final String PREFS_KEY_TOURNAMENT_TEAM_SCHEDULE_URL = "tournamentTeamScheduleUrl";
    private static final String PREFS_KEY_LATEST_TV_PATH = "latestTvPath";
    private static final String PREFS_KEY_LIVEPUFF_PATH = "livepuffPath";
    private static final String PREFS_KEY_BLOGS_PATH = "blogsPath";
    private static final String PREFS_KEY_DEFAULT_FOLLOWED_TOURNAMENT_IDS = "followedTournamentIds";
    private static final String PREFS_KEY_TOURNAMENT_PUSH_CONFIG_SORTORDER_IDS = "pushConfigTournamentSortOrderIds";
    private static final String PREFS_KEY_PRE_SELECTED_SECTIONS = "initialSectionSelectionIds";
    private static final String PREFS_KEY_NEWS_SECTIONS_JSON = "allNewsSectionsJson";
    
    /**
     * Fixed string, not read from the synced settings.
     */
    private static final String AD_URL = "http://gfx.sportnews-cdn.example/assets/html/shared/ads/simpleAd.html?alias=aba_mobil_fotboll&app=true&site=mobile&article=false";
 
    /**
     * Stored as a string and read with Boolean.valueOf using a default of "true". A missing key or
     * "true" in any case enables the remote fetch; any other stored text disables it.
     */
    private static final String PREFS_KEY_DO_BACKEND_SYNC = "doBackendSync";
    
    /**
     * Holds the DateUtils.getDayMonYear string of the last sync, which reloadOnceADay compares
     * against today's.
     */
    private static final String PREFS_LAST_LOADED_DATE = "lastLoadedDate";
    
    /**
     * Volatile so that readers on other threads see the list assigned by the worker thread. It
     * stays empty until the first readSillyBloggsMenuSections finishes.
     */
    private static volatile List<ArticleInfo> sillySeasonArticleInfos = Collections.emptyList();
    
    /**
     * A copy-on-write list, so listeners can be added or removed from any thread while a
     * notification loop is running.
     */
    private static List<OnApplicationPropertiesListener> listeners = new CopyOnWriteArrayList<OnApplicationPropertiesListener>();
    
    /**
     * No-op implementation; subclasses override only the callbacks they need.
     */
    public static class OnApplicationPropertiesAdapter implements OnApplicationPropertiesListener {
		@Override public void onPropertiesSyncedWithBackend() {}
		@Override public void onTournamentsReadFromBacked() {}
		@Override public void onNewsSectionsRead() {}
		@Override public void onAdsRead() {}
		@Override public void onSillyBlogSectionsRead() {}
		@Override public void onPropertiesSetupDone() {};
    }
    
    /**
     * Within this class only onPropertiesSyncedWithBackend and onPropertiesSetupDone are fired.
     * Both run on sync's worker thread, not on the thread that called sync.
     */
    public interface OnApplicationPropertiesListener {
    	public void onPropertiesSyncedWithBackend();
    	public void onTournamentsReadFromBacked();
    	public void onNewsSectionsRead();
    	public void onAdsRead();
    	public void onSillyBlogSectionsRead();
    	public void onPropertiesSetupDone();
    }
    
    /**
     * Used for every prefs lookup and to open the raw resource. A null context makes those calls
     * throw.
     */
    private static Context context;
    
    public static void setContext(Context applicationContext) {
    	PropertiesHelper.context = applicationContext;
    }

	private static SportProperties sportProperties;

	private static AtomicBoolean propertiesLoaded = new AtomicBoolean(false);

	/**
	 * Set only at the very end of sync's worker thread and never reset, so it stays true while a
	 * later sync is still running.
	 */
	public static boolean isPropertiesInitialized() {
		return propertiesLoaded.get();
	}

	/**
	 * Once this returns, the bundled values are stored and getSportProperties is non-null. The
	 * network steps, the callback and the listener calls happen later on a new thread, so callers
	 * must not assume remote values are present yet.
	 */
	public static void sync(final Runnable callback) {
		
		// The date is saved before anything else, so reloadOnceADay will not trigger another sync
		// the same day even if every network step fails.
		saveLastLoadedDate();
		
		// We always, from cache or from backend but always have some values to
		// fall back on
		syncDataFromRawFile();
		
		// A fresh instance is created on each sync. It keeps no state of its own and forwards to
		// the static getters.
		setupSportPropertiesInstance();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				log.debug("Starting property initialization");
				// A missing key reads as "true", so the remote fetch runs by default.
				if (Boolean.valueOf(getPrefs().getString(
						PREFS_KEY_DO_BACKEND_SYNC, "true"))) {
					syncDataFromBackend();
					// Listeners are notified even when the fetch failed, because
					// syncDataFromBackend only logs errors and returns nothing.
					notifyPropertiesSyncedWithBackend();
					log.debug("App xml data synced");
				}
				
				// Runs whether or not the remote fetch happened, using whichever section URL
				// settings were stored last.
				cacheNewsSectionList();
				log.debug("News section list cached");
				readSillyBloggsMenuSections();
				log.debug("Silly Blogg data cached");
				
				// The callback runs before the listeners hear onPropertiesSetupDone and before
				// propertiesLoaded is set, so isPropertiesInitialized still returns false inside
				// it.
				if (callback != null) {
					callback.run();
				}
				
				notifyPropertiesSetupDone();
				propertiesLoaded.set(true);
				log.debug("Finished initializing properties");
			}
			
		}).start();
	}
	
	/**
	 * Most methods forward to the static getters, so each call reflects the prefs as they are at
	 * that moment. A few return fixed empty values instead.
	 */
	private static class FotbollProperties implements SportProperties, Serializable {

		private static final long serialVersionUID = 1L;

		public String getTeamLogoOwnHostUrlForExternalId(String externalId) {
	        return "";
	    }

	    public String getTeamLogoMediumUrlForExternalId(String externalId) {
	        return PropertiesHelper.getTeamLogoMediumUrlForExternalId(externalId);
	    }

	    public String getCountryFlagUrl(String countryName) {
	        return PropertiesHelper.getCountryFlagUrl(countryName);
	    }

	    public List<String> getMatchHighlightEvents() {
	        return PropertiesHelper.getMatchHighlightEvents();
	    }
	    
	    /**
	     * Returns an empty string, unlike the static getMatchEventFilterRegex, which falls back to
	     * "_AD$".
	     */
	    public String getMatchEventFilterRegex() {
	        return "";
	    }

	    public AbSportApplication.SportType getSportType() {
	        return PropertiesHelper.getSportType();
	    }

	    public String getTournamentsUrl() {
	        return PropertiesHelper.getTournamentsUrl();
	    }

	    public List<Integer> getDefaultFollowedTournamentIds() {
	        return PropertiesHelper.getDefaultFollowedTournamentIds();
	    }

	    public String getOddsProviderName() {
	        return PropertiesHelper.getOddsProviderName();
	    }

	    public int getSportDefaultIconResource() {
	        return R.drawable.fotboll;
	    }

	    public String getBloggRssUrlRegEx() {
	    	return PropertiesHelper.getBloggRssUrlRegEx();
	    }
	    
	    public String getBloggUrlPrefix() {
	    	return PropertiesHelper.getBloggUrlPrefix();
	    }

	    public String getRedirectUrl(String url) {
	        return PropertiesHelper.getRedirectUrl(url);
	    }

	    public ArticleSectionList getNewsSectionList() {
	        return PropertiesHelper.getNewsSectionList();
	    }

	    public String getBaseAbSiteUrl() {
	        return PropertiesHelper.getBaseAbSiteUrl();
	    }

	    public String getFacebookCommentUrl() {
	        return PropertiesHelper.getFacebookCommentUrl();
	    }

	    public String getMessageServerListUrl() {
	        return PropertiesHelper.getMessageServerListUrl();
	    }

	    public String getMessageServerRegisterUrl() {
	        return PropertiesHelper.getMessageServerRegisterUrl();
	    }

	    public Map<String, String> getTeamIdMap() {
	        return PropertiesHelper.getTeamIdMap();
	    }

	    public Map<Integer, Integer> getTournamentIdMap() {
	        return PropertiesHelper.getTournamentIdMap();
	    }

	    /**
	     * Both tournament lists are fixed empty lists; this object supplies no tournament data.
	     */
	    @Override
	    public List<TournamentInfo> getTournamentInfoList() {
	        return Collections.emptyList();
	    }

	    @Override
	    public List<Tournament> getTournamentList() {
	        return Collections.emptyList();
	    }

	    @Override
	    public Map<String, Integer> getTopicExternalIdToTeamIdMap() {
	        return PropertiesHelper.getTopicExternalIdToTeamIdMap();
	    }
	    
	}
	
	private static void setupSportPropertiesInstance() {
		sportProperties = new FotbollProperties();

	}
	
	/**
	 * Null until sync has been called at least once.
	 */
	public static final SportProperties getSportProperties() {
		return sportProperties;
	}
	
	/**
	 * Returns true when a sync was started, not when it finished. Returns false when the stored
	 * date string equals today's.
	 */
	public static boolean reloadOnceADay() {
		
		boolean reloaded = false;
		String todayString = DateUtils.getDayMonYear(new Date());
		if (todayString.equals(getLastLoadedDate())) {
			log.debug("Not reloading properties");
		} else {
			sync(null);
			// sync has already saved today's date, so this writes the same string; saveValue skips
			// the write because the value is unchanged.
			saveLastLoadedDate();
			reloaded = true;
		}
		return reloaded;
	}
	
	/**
	 * Null until a non-empty header type arrives. Null or empty input keeps the previous value.
	 */
	private static String defaultImageAssets;
	public static void updateDefaultImageAssetsFromType(String headerType) {
		if (StringUtils.isNotEmpty(headerType)) {
			defaultImageAssets = headerType;
		}
	}

	public static AbSportApplication.SportType getSportType() {
		return AbSportApplication.SportType.FOTBOLL;
	}

	public static String getDefaultImageAssets() {
		return defaultImageAssets;
	}

	private static String getLastLoadedDate() {
		return getValue(PREFS_LAST_LOADED_DATE);
	}
	
	private static void saveLastLoadedDate() {
		String todayString = DateUtils.getDayMonYear(new Date());
		saveValue(PREFS_LAST_LOADED_DATE, todayString, getPrefs());
	}

	
	public static void addListener(OnApplicationPropertiesListener listener) {
		listeners.add(listener);
	}
	
	public static void removeListener(OnApplicationPropertiesListener listener) {
		listeners.remove(listener);
	}

	private static void notifyPropertiesSetupDone() {
		for (OnApplicationPropertiesListener listener : getCopyOfListeners()) {
			listener.onPropertiesSetupDone();
		}		
	}

	
	private static void notifyPropertiesSyncedWithBackend() {
		for (OnApplicationPropertiesListener listener : getCopyOfListeners()) {
			listener.onPropertiesSyncedWithBackend();
		}		
	}
	
	/**
	 * The snapshot lets each notification loop walk a fixed list even if a listener adds or
	 * removes listeners during its callback.
	 */
	private static List<OnApplicationPropertiesListener> getCopyOfListeners() {
		synchronized (listeners) {
			return Collections.unmodifiableList(new ArrayList<OnApplicationPropertiesListener>(listeners));
		}
	}

	/**
	 * Fixed event names, independent of the synced settings.
	 */
	public static List<String> getMatchHighlightEvents() {
		return Arrays.asList("GOAL", "YELLOW_CARD", "RED_CARD");
	}

	/**
	 * A missing key reads as "", which parses to false. Only "true" in any letter case turns the
	 * silly season on.
	 */
	public static boolean isSillySeasonActive() {
		final String value = getValue(PREFS_KEY_SILLY_SEASON_ACTIVE);
		return Boolean.parseBoolean(value);
	}

	public static Map<String, Integer> getTopicExternalIdToTeamIdMap() {
		final String mapString = getValue(PREFS_KEY_TOPIC_EXT_ID_TO_TEAM_ID_MAP_KEYS);
		// An empty stored value gives an immutable empty map. Otherwise the value is parsed as
		// space-separated key:int pairs; for example "a:1 b:0x10" gives {a=1, b=16}, since
		// Integer.decode accepts hex.
		return StringUtils.isEmpty(mapString) ? Collections
				.<String, Integer> emptyMap() : splitStringIntegerMap(mapString);
	}

	public static String getMessageServerListUrl() {
		return getValue(PREFS_KEY_BASE_URL_MESSAGE_SERVER_LIST);
	}

	public static String getMessageServerRegisterUrl() {
		return getValue(PREFS_KEY_BASE_URL_MESSAGE_SERVER_REGISTER);
	}

	/**
	 * The stored value is a String.format pattern that receives the id as its only argument. An
	 * empty stored value yields "".
	 */
	public static String getArticleUrl(int articleId) {
		return String.format(getValue(PREFS_KEY_BASE_ARTICLE_URL), articleId);
	}

	public static String getBaseAbSiteUrl() {
		return getValue(PREFS_KEY_BASE_AB_SITE_URL);
	}

	public static String getFacebookCommentUrl() {
		return getValue(PREFS_KEY_FACEBOOK_COMMENT_URL);
	}

	/**
	 * Built as the stored base + "/" + id + ".png". An empty base gives "/id.png".
	 */
	public static String getTeamLogoBigUrl(String externalId) {
		return getValue(PREFS_KEY_TEAM_LOGO_BIG_URL) + "/" + externalId + ".png";
	}

	public static String getTeamLogoMediumUrl(String externalId) {
		return getValue(PREFS_KEY_TEAM_LOGO_MEDIUM_URL) + "/" + externalId + ".png";
	}

	public static String getTeamLogoSmallUrl(String externalId) {
		return getValue(PREFS_KEY_TEAM_LOGO_SMALL_URL) + "/" + externalId + ".png";
	}

	/**
	 * Only the text before the first '-' is used, so "123-456" looks up the logo for "123". An id
	 * without '-' is used whole.
	 */
	public static String getTeamLogoBigUrlForExternalId(String externalId) {
		final String[] parts = externalId.split("-");
		final String logoUrl = getTeamLogoBigUrl(parts[0]);
		log.debug("team logo url = %s", logoUrl);
		return logoUrl;
	}
	
	public static String getTeamLogoMediumUrlForExternalId(String externalId) {
		final String[] parts = externalId.split("-");
		final String logoUrl = getTeamLogoMediumUrl(parts[0]);
		log.debug("team logo url = %s", logoUrl);
		return logoUrl;
	}
	
	public static String getTeamLogoSmallUrlForExternalId(String externalId) {
		final String[] parts = externalId.split("-");
		final String logoUrl = getTeamLogoSmallUrl(parts[0]);
		log.debug("team logo url = %s", logoUrl);
		return logoUrl;
	}


	public static String getTournamentsUrl() {
		return getValue(PREFS_KEY_TOURNAMENTS_URL);
	}

	public static String getMatchTvInfoUrl() {
		return getValue(PREFS_KEY_MATCH_TV_INFO_URL);
	}

	public static String getTvNuUrl() {
		return getValue(PREFS_KEY_TV_NU_URL);
	}
	
	/**
	 * Like the other ranking, table and schedule getters, this uses the stored value as a format
	 * pattern filled with the given ids in argument order.
	 */
	public static String getTournamentRankingStatUrl(int tournamentId) {
		return String.format(getValue(PREFS_KEY_TOURNAMENT_RANKING_STAT_URL), tournamentId);
	}
	
	public static String getTeamRankingStatUrl(int teamId) {
        return String.format(getValue(PREFS_KEY_TEAM_RANKING_STAT_URL), teamId);
    }
	
	public static String getTournamentTableUrl(int tournamentId) {
        return String.format(getValue(PREFS_KEY_TOURNAMENT_TABLE_URL), tournamentId);
    }
	
	public static String getTeamTournamentUrl(int teamId) {
        return String.format(getValue(PREFS_KEY_TEAM_TOURNAMENT_URL), teamId);
    }
	
	public static String getTournamentTeamScheduleUrl(int tournamentId, int teamId) {
        return String.format(getValue(PREFS_KEY_TOURNAMENT_TEAM_SCHEDULE_URL), tournamentId, teamId);
    }
	
	public static String getTournamentScheduleUrl() {
        return getValue(PREFS_KEY_TOURNAMENT_SCHEDULE_URL);
    }

	public static String getOddsUrl() {
		return getValue(PREFS_KEY_ODDS_URL);
	}
	
	public static String getOddsProviderName() {
		return getValue(PREFS_KEY_ODDS_PROVIDER);
	}
	
	/**
	 * Reads the provider name from prefs once per comparison. Only these three exact uppercase
	 * names count as a provider.
	 */
	public static boolean hasOddsProvider() {
		return "UNIBET".equals(getOddsProviderName())
				|| "SVENSKA_SPEL".equals(getOddsProviderName())
				|| "COMEON".equals(getOddsProviderName());
	}
	
	public static String getOddsProviderNameTitle() {
		return getValue(PREFS_KEY_ODDS_PROVIDER_NAME_TITLE);
	}
	
	/**
	 * Any other provider name, including an empty one, returns 0 instead of a drawable id.
	 */
	public static int getOddsBannerId() {
		return getOddsProviderName().equals("UNIBET") ? R.drawable.banner_unibet
				: getOddsProviderName().equals("SVENSKA_SPEL") ? R.drawable.banner_oddset
						: getOddsProviderName().equals("COMEON") ? R.drawable.banner_comeon
								: 0;
	}
	
	public static int getOddsPrematchBannerId() {
		return getOddsProviderName().equals("UNIBET") ? R.drawable.banner_unibet_prematch
				: getOddsProviderName().equals("SVENSKA_SPEL") ? R.drawable.banner_oddset_prematch
						: getOddsProviderName().equals("COMEON") ? R.drawable.banner_comeon_prematch
								: 0;
	}
	
	/**
	 * SVENSKA_SPEL has no bottom image and gets 0, just like an unknown provider.
	 */
	public static int getOddsBottomImageId() {
		return getOddsProviderName().equals("UNIBET") ? R.drawable.button_unibet_ad_bottomswipe
				: getOddsProviderName().equals("SVENSKA_SPEL") ? 0
						: getOddsProviderName().equals("COMEON") ? R.drawable.button_comeon_ad_bottomswipe
								: 0;
	}
	
	public static String getBloggUrlPrefix() {
		return getValue(PREFS_KEY_URL_BLOGG_PREFIX);
	}
	
	public static String getBloggRssUrlRegEx() {
		return getValue(PREFS_KEY_URL_BLOGG_RSS_REGEX);
	}

	public static String getUrlMinifierPrefix() {
		return getValue(PREFS_KEY_URL_MINIFIER_PREFIX);
	}
	
	/**
	 * The stored path is substituted into the base section URL pattern through getSectionUrl.
	 */
	public static String getBlogsUrl() {
		return getSectionUrl(getValue(PREFS_KEY_BLOGS_PATH));
	}
	
	public static String getLatestTvUrl() {
		return getSectionUrl(getValue(PREFS_KEY_LATEST_TV_PATH));
	}
	
	public static String getLivepuffUrl() {
		return getSectionUrl(getValue(PREFS_KEY_LIVEPUFF_PATH));
	}

	public static String getSillySeasonSection() {
		return getValue(PREFS_KEY_SILLY_SEASON_PATH);
	}

	public static String getSillySeasonMenuSections() {
		return getValue(PREFS_KEY_SILLY_SEASON_MENU_SECTIONS_PATH);
	}

	public static String getMatchesForDateUrl() {
		return getValue(PREFS_KEY_MATCHES_FOR_DATE_URL);
	}

	public static String getMatchDetailsUrl() {
		return getValue(PREFS_KEY_MATCH_DETAILS_URL);
	}

	public static String getPlayerDetailsUrl() {
		return getValue(PREFS_KEY_PLAYER_INFO_URL);
	}

	/**
	 * The stored value is a format pattern into which the external id string is substituted.
	 */
	public static String getPlayerPhotoUrl(String externalId) {
		final String format = getValue(PREFS_KEY_PLAYER_PHOTO_URL);
		return String.format(format, externalId);
	}
	
	/**
	 * Spaces become underscores, so "Costa Rica" gives base + "/Costa_Rica.png".
	 */
	public static String getCountryFlagUrl(String countryName) {
		final String url = getValue(PREFS_KEY_COUNTRY_FLAG_URL);
		final String countryFlagUrl = url + "/" + countryName.replace(' ', '_')
				+ ".png";
		log.debug("flag url = %s", countryFlagUrl);
		return countryFlagUrl;
	}

	public static String getAboutText() {
		return getValue(PREFS_KEY_ABOUT);
	}
	
	public static List<Integer> getPushConfigTournamentSortOrder() {
		return readCommaSeparatedIntegers(PREFS_KEY_TOURNAMENT_PUSH_CONFIG_SORTORDER_IDS);
	}
	
	public static List<Integer> getDefaultFollowedTournamentIds() {
		return readCommaSeparatedIntegers(PREFS_KEY_DEFAULT_FOLLOWED_TOURNAMENT_IDS);
	}
	
	/**
	 * This is the only getter with a non-empty default. "_AD$" is returned when the key is
	 * missing, but not when it is stored as an empty string.
	 */
	public static String getMatchEventFilterRegex() {
		return getValue(PREFS_KEY_MATCH_EVENT_FILTER_REGEX_KEYS, "_AD$");
	}

	public static List<Integer> getPreSelectedArticleSections() {
		return readCommaSeparatedIntegers(PREFS_KEY_PRE_SELECTED_SECTIONS);
	}

	/**
	 * The URL is the base section pattern filled with the all-news path. Only a non-empty response
	 * replaces the cached JSON, so after a failure getNewsSectionList keeps reading the last
	 * stored copy.
	 */
	private static void cacheNewsSectionList() {
		final String loadUrl = String.format(getValue(PREFS_KEY_BASE_SECTION_URL),
				getValue(PREFS_KEY_ALL_NEWS_SECTIONS_PATH));
		try {
			log.debug("Loading news sections from url = %s", loadUrl);
			String jsonString = JSONFetcher.getJSONString(loadUrl);
			if (StringUtils.isNotEmpty(jsonString)) {
				storeNewsSectionJsonString(jsonString);
			}
		} catch (Exception e) {
			log.error(e, "Failed to download json data from url = %s", loadUrl);
		}
		
	}
	
	private static void storeNewsSectionJsonString(final String jsonString) {
		saveValue(PREFS_KEY_NEWS_SECTIONS_JSON, jsonString, getPrefs());		
	}
	
	/**
	 * Returns null when the stored JSON cannot be parsed. That includes the case where nothing has
	 * been cached yet, because new JSONObject("") throws. FotbollProperties passes this null on
	 * unchanged.
	 */
	public static ArticleSectionList getNewsSectionList() {
		String jsonString = getValue(PREFS_KEY_NEWS_SECTIONS_JSON);
		ArticleSectionList list = null;
		try {
			list = ArticleSectionList.createArticleListFromJson(new JSONObject(jsonString));
		} catch (JSONException e) {
			log.error(e, "Failed to parsed stored tournament json = \"%s\"", jsonString);
		}
		return list;
	}
	
	public static String getAdUrl() {
		return AD_URL;
	}
	
	public static String getSectionUrl(String section) {
		return String.format(getValue(PREFS_KEY_BASE_SECTION_URL),
				section);
	}
	
    /**
     * The list is filled aside and replaced after the fetch, so readers never see it half filled.
     * After a failed or empty response, getSillyBloggsArticleInfos returns an empty list rather
     * than the previous result.
     */
    private static void readSillyBloggsMenuSections() {
        // The menu path stored under sillySeasonAllSectionsPath is inserted into the base section
        // pattern.
        final String menuUrl = getSectionUrl(getSillySeasonMenuSections());
        List<ArticleInfo> articleInfos = new ArrayList<ArticleInfo>();
        try {
            log.debug("Loading silly bloggs menu sections url %s", menuUrl);
            JSONObject jsonObject = JSONFetcher.getObject(menuUrl);
            // A null response leaves the new list empty.
            if (jsonObject != null) {
                final ArticleSectionList list = ArticleSectionList.createArticleListFromJson(jsonObject);
                // Flattens the ArticleInfo entries of every section, in section order, into one
                // list.
                for (ArticleSection section : list.getAllArticleSections()) { 
                    for (ArticleInfo articleInfo : section.getArticleSections()) {
                        articleInfos.add(articleInfo);
                    }
                }
            }
        } catch (Exception e) {
            log.error(e, "Failed to download json data from url = %s", menuUrl);
        }
        sillySeasonArticleInfos = articleInfos;
    }


    public static List<ArticleInfo> getSillyBloggsArticleInfos() {
        return sillySeasonArticleInfos;
    }

	/**
	 * Parse failure is only logged; the prefs keep whatever values they held before. syncData
	 * closes the stream.
	 */
	private static void syncDataFromRawFile() {
		if (!syncData(context.getResources().openRawResource(INCLUDED_SETTINGS), getPrefs())) {
			log.error("Failed to parse settings data from internal raw settings file");
		}
	}

	/**
	 * Returns early on success. Every failure, including a parse failure reported by syncData,
	 * falls through to the final error log.
	 */
	private static void syncDataFromBackend() {
		try {
			// syncData closes the stream. An IOException from openStream itself is caught below,
			// before any stream exists.
			if (syncData(new URL(SETTINGS_URL).openStream(), getPrefs())) {
				return;
			}
		} catch (MalformedURLException e) {
			log.error(e, "Bad URL %s", SETTINGS_URL);
		} catch (IOException e) {
			log.error(e, "Failed to access app xml");
		}
		log.error("Failed to parse settings data from url = %s", SETTINGS_URL);
	}

	/**
	 * Returns true once a list of setting elements is obtained, even if it is empty. Keys absent
	 * from the stream keep their stored values, because nothing is cleared. The stream is closed.
	 */
	private static boolean syncData(InputStream stream,
			final SharedPreferences prefs) {
		boolean synced = false;
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Settings may come from the network, so keep external entities out
		try {
			// This feature name belongs to Apache-derived parsers. A parser that does not support
			// it throws ParserConfigurationException, which only logs a warning, and parsing goes
			// on.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			log.warn("XML parser does not support disallowing doctype declarations");
		}
		dbf.setExpandEntityReferences(false);
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The whole document is parsed before any value is stored, so a malformed stream
			// throws SAXException and writes nothing.
			final Document doc = db.parse(new InputSource(stream));

			if (doc == null) {
				log.warn("Failed to parse config properites stream");
			} else {

				if (doc.getDocumentElement() == null) {
					log.warn("doc.geDocumentElement == null");
				} else {
					doc.getDocumentElement().normalize();
				}

				// getElementsByTagName matches setting elements at every depth, not only direct
				// children of the root.
				final NodeList nodeList = doc.getElementsByTagName("setting");

				if (nodeList == null) {
					log.warn("No settings tag in shared preference stream");
				} else {

					processNodeList(prefs, nodeList);
					// The result turns true after processing even when the list is empty, which is
					// what the method comment above describes.
					synced = true;
				}
			}
		} catch (ParserConfigurationException e) {
			log.error(e, "Failed to setup XML parser");
		} catch (SAXException e) {
			log.error(e, "Failed to parse app xml");
		} catch (IOException e) {
			log.error(e, "Failed to access app xml");
		} finally {
			try {
				// Runs on both success and failure, so each caller's stream is closed here.
				stream.close();
			} catch (IOException e) {
				// Whatever was read is already stored.
			}
		}

		return synced;
	}

	private static void processNodeList(final SharedPreferences prefs,
			final NodeList nodeList) {

		// An element with both key and value is saved. An element with a key but no value is not
		// stored itself; its map descendants are processed the same way. For example, <setting
		// key="x"><map key="a" value="1"/></setting> stores a=1 and nothing under x. Elements
		// without a key are skipped.
		for (int ii = 0, n = nodeList.getLength(); ii < n; ++ii) {

			// getElementsByTagName returns only Element nodes, so the cast holds.
			final Element e = (Element) nodeList.item(ii);
			if (e.hasAttribute("key")) {
				if (e.hasAttribute("value")) {

					final String value = e.getAttribute("value");
					saveValue(e.getAttribute("key"), fixNewLines(value), prefs);
				} else {
					processNodeList(prefs, e.getElementsByTagName("map"));
				}

			}
		}
	}

	/**
	 * Turns the two characters backslash and n into a real newline, so an attribute written as
	 * a\nb is stored as two lines.
	 */
	private static String fixNewLines(final String text) {
		return text.replace("\\n", "\n");
	}

	/**
	 * Writes only when the value differs from the stored one, with a missing key treated as "".
	 * The write uses commit, which is synchronous. Non-verbose logging shows at most the first 200
	 * characters.
	 */
	private static void saveValue(final String key, final String value,
			final SharedPreferences prefs) {
		if (log.isVerboseLoggable()) {
			log.verbose("saving value: key = %s, value = %s", key, value);
		} else {
			final String trimmedValue = value.substring(0,
					Math.min(200, value.length()));
			log.debug("saving value: key = %s, value = %s", key, trimmedValue);
		}
		if (!value.equals(prefs.getString(key, ""))) {
			log.debug("Pref differ. Saving new value for key = %s", key);
			prefs.edit().putString(key, value).commit();
		}
	}
	
	private static List<Integer> readCommaSeparatedIntegers(String key) {
		return StringUtils.stringToIntegerList(getValue(key));
	}

	/**
	 * The stored line holds space-separated key:Label items and is parsed by splitKeysLineIntoMap,
	 * so display order follows the settings text.
	 */
	public static Map<String, String> getMatchStatisticsMap() {
		final String keysLine = getValue(PREFS_KEY_MATCH_STATISTICS_KEYS);
		return splitKeysLineIntoMap(keysLine);
	}

	public static Map<String, String> getPlayerStatisticsMap() {
		final String keysLine = getValue(PREFS_KEY_PLAYER_STATISTICS_KEYS);
		return splitKeysLineIntoMap(keysLine);
	}

	public static Map<Integer, List<Integer>> getCoverItLiveKeys() {
		final String keysLine = getValue(PREFS_KEY_MATCH_COVER_IT_LIVE_KEYS);
		return splitCoverItLiveLine(keysLine);
	}

	public static Map<String, String> getTeamIdMap() {
		return getConversionIdStringMap(PREFS_KEY_TEAM_OLD_ID_TO_NEW_ID);
	}

	public static Map<Integer, Integer> getTournamentIdMap() {
		return getConversionIdMap(PREFS_KEY_TOURNAMENT_OLD_ID_TO_NEW_ID);
	}

	private static Map<Integer, Integer> getConversionIdMap(final String mapName) {
		final String mapString = getValue(mapName);
		return StringUtils.isEmpty(mapString) ? Collections
				.<Integer, Integer> emptyMap() : splitTeamIdMapLines(mapString);
	}

	private static Map<String, String> getConversionIdStringMap(
			final String mapName) {
		final String mapString = getValue(mapName);
		return StringUtils.isEmpty(mapString) ? Collections.<String, String> emptyMap()
				: splitTeamIdStringMapLines(mapString);
	}

	/**
	 * Each item needs a ':' followed by text, because the second part is read without a length
	 * check. Underscores in the label become spaces: "shots:Shots_on_target" maps shots to "Shots
	 * on target". Text after a second ':' is dropped. The LinkedHashMap keeps the line's order.
	 */
	static Map<String, String> splitKeysLineIntoMap(String line) {
		final Map<String, String> map = new LinkedHashMap<String, String>();
		final String[] keys = line.split(" ");

		for (String key : keys) {
			final String trimmedKey = key.trim();
			if (StringUtils.isNotEmpty(trimmedKey)) {
				final String[] keyValue = trimmedKey.split(":");
				map.put(keyValue[0], keyValue[1].replace('_', ' '));
			}
		}

		return map;
	}

	/**
	 * Example: "12_x:100,200 7" gives {12=[100, 200], 7=[]}. The tournament id is the text before
	 * '_', an item without ':' gets an empty list, and an item whose id fails to parse is skipped.
	 */
	static Map<Integer, List<Integer>> splitCoverItLiveLine(String line) {
		final Map<Integer, List<Integer>> map = new LinkedHashMap<Integer, List<Integer>>();
		final String[] keys = line.split(" ");

		for (String key : keys) {
			final String trimmedKey = key.trim();
			if (!StringUtils.isEmpty(trimmedKey)) {
				final String[] keyValue = trimmedKey.split(":");	
				final Integer tournamentId = getTournamentIdFromKey(keyValue[0]);
				if (tournamentId != null) {
					List<Integer> list;
					if (keyValue.length == 1) {
						list = Collections.emptyList();
					} else {
						list = getArticleIdList(keyValue[1]);
					}
					map.put(tournamentId, list);
				}
			}
		}
		return map;
	}

	/**
	 * Lenient parser: items without ':' or with a value that is not an integer are logged and
	 * skipped. Decoding accepts hex, and a later duplicate key overwrites an earlier one.
	 */
	private static Map<String, Integer> splitStringIntegerMap(String mapping) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (String item : mapping.split(" ")) {
			String trimmedItem = item.trim();
			if (StringUtils.isNotEmpty(trimmedItem)) {
				String[] idSection = trimmedItem.split(":");
				if (idSection.length < 2) {
					log.warn("Failed to read string-integer item: %s", trimmedItem);
				} else {
					String key = idSection[0];
					String value = idSection[1];
					try {
						map.put(key, Integer.decode(value));
					} catch (NumberFormatException e) {
						log.warn(e, "Failed to parse value as integer: %s", value);
					}
				}
			}
		}
		return map;
	}
	
	/**
	 * Items have three parts, prefix:old:new, and the first part is ignored; "t:abc:def" maps abc
	 * to def. Items with fewer than three parts are skipped, and a later duplicate old id wins.
	 */
	private static Map<String, String> splitTeamIdStringMapLines(String mapping) {
		final Map<String, String> map = new HashMap<String, String>();
		for (String item : mapping.split(" ")) {
			final String trimmedItem = item.trim();
			if (StringUtils.isNotEmpty(trimmedItem)) {
				final String[] idSection = trimmedItem.split(":");
				if (idSection.length < 3) {
					log.warn("Failed to split id conversion string: %s", trimmedItem);
				} else {
					final String keyString = idSection[1];
					final String valueString = idSection[2];
					map.put(keyString, valueString);
				}
			}
		}
		return map;
	}

	/**
	 * Same three-part format as the string version, but both ids are decoded as integers. An item
	 * is skipped if either id fails to decode.
	 */
	private static Map<Integer, Integer> splitTeamIdMapLines(String mapping) {
		final Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		for (String item : mapping.split(" ")) {
			final String trimmedItem = item.trim();
			if (StringUtils.isNotEmpty(trimmedItem)) {
				final String[] idSection = trimmedItem.split(":");
				if (idSection.length < 3) {
					log.warn("Failed to split id conversion string: %s", trimmedItem);
				} else {
					final String keyString = idSection[1];
					final String valueString = idSection[2];
					try {
						final Integer key = Integer.decode(keyString);
						try {
							map.put(key, Integer.decode(valueString));
						} catch (NumberFormatException e) {
							log.warn(e, "Failed to parse value as integer: %s", valueString);
						}
					} catch (NumberFormatException e) {
						log.warn(e, "Failed to parse key as integer: %s", keyString);
					}
				}

			}
		}
		return map;
	}

	/**
	 * The stored line holds space-separated name:section items, parsed by splitNewsSections.
	 */
	public static Map<String, String> getNewsSectionMap() {
		final String keysLine = getValue(PREFS_KEY_FOLLOWED_NEWS_SECTIONS_KEYS);
		return splitNewsSections(keysLine);
	}

	/**
	 * Names are lowercased, so keys that differ only in case collapse and the later item wins.
	 * Each item needs a ':' because the second part is read unchecked.
	 */
	private static Map<String, String> splitNewsSections(String keysLine) {
		final Map<String, String> map = new HashMap<String, String>();
		for (String item : keysLine.split(" ")) {
			final String trimmedItem = item.trim();
			if (StringUtils.isNotEmpty(trimmedItem)) {
				final String[] idSection = trimmedItem.split(":");
				map.put(StringUtils.toLowerCase(idSection[0]), idSection[1]);
			}
		}
		return map;
	}

	/**
	 * Decodes the text before the first '_'. It returns null rather than throwing, so
	 * splitCoverItLiveLine can skip the entry.
	 */
	private static Integer getTournamentIdFromKey(String key) {
		Integer tournamentId;
		try {
			tournamentId = Integer.decode(key.split("_")[0]);
		} catch (NumberFormatException e) {
			log.error("Failed to parse tournament id from key string = %s", key);
			log.verbose(e, "Failed to parse");
			tournamentId = null;
		}
		return tournamentId;
	}

	/**
	 * Bad ids are skipped one at a time: "1,x,3" gives [1, 3]. An empty string gives an empty
	 * list, because decoding "" fails.
	 */
	private static List<Integer> getArticleIdList(String articleIdArray) {
		List<Integer> list = new ArrayList<Integer>();
		for (String id : articleIdArray.split(",")) {
			try {
				list.add(Integer.decode(id));
			} catch (NumberFormatException e) {
				log.error(
						"Failed to parse article id from array string = %s",
						articleIdArray);
				log.verbose(e, "Failed to parse");
			}
		}
		return list;
	}

	/**
	 * Uses the URL itself as a prefs key and returns "" when no setting has that key.
	 */
	public static String getRedirectUrl(final String keyUrl) {
		return getValue(keyUrl);
	}

	/**
	 * An empty stored value gives a one-element array holding "", not an empty array.
	 */
	public static String[] getLockedVersions() {
		return getValue(PREFS_KEY_LOCKED_VERSIONS).split(",");
	}

	/**
	 * A missing key reads as "".
	 */
	private static String getValue(String key) {
		return getValue(key, "");
	}

	private static String getValue(String key, String defaultValue) {
		final String value = getPrefs().getString(key, defaultValue);
		logValue(key, defaultValue, value);
		return value;
	}

	private static void logValue(final String key, final String defaultValue,
			final String value) {
		if (log.isVerboseLoggable()) {
			log.verbose("getValue: key = %s, defaultValue = %s, value = %s",
					key, defaultValue, value);
		} else {
			// Debug logging cuts values longer than 200 characters and appends "...".
			if (value.length() <= 200) {
				log.debug(
						"getValue: key = %s, defaultValue = %s, value = %s",
						key, defaultValue, value);
			} else {
				final String trimmedValue = value.substring(0, 200) + "...";
				log.debug(
						"getValue: key = %s, defaultValue = %s, trimmed value = %s",
						key, defaultValue, trimmedValue);
			}
		}
	}

	/**
	 * Looked up again on every call; all reads and writes go to the private "settings" file.
	 */
	private static SharedPreferences getPrefs() {
		return context.getSharedPreferences(SYNCED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Fixed to false; it is not read from the settings.
	 */
	public static boolean useTvFeature() {
		return false;
	}

}
