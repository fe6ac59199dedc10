/*
 * Runs the app's main screen: one fragment container, a left drawer of content sections, a right
 * drawer of settings and account actions, and an action bar that shows either a title or a spinner
 * list. Startup shows a progress state. Unless the properties and the tournament list are already
 * there, a background thread waits on initializeLatch for up to 20 seconds before continueSetup
 * shows the matches screen and builds both drawers. Each screen change goes through
 * setupNavigation, which commits a fragment transaction and pushes a NavigationItem onto
 * navigationStack. Back-stack pops return through backStackChanged and useNavigation, which bring
 * the stack and action bar back in line. Drawer clicks wait as one pending operation until the
 * drawer closes, event-bus handlers run only between onResume and onPause, and push intents can
 * wait for the matches fragment to report that it has loaded.
 */
package se.ixdazo.sportbladet.fotboll;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gcm.GCMRegistrar;
import com.schibsted.android.sdk.exceptions.SPiDApiException;
import com.schibsted.android.sdk.exceptions.SPiDException;
import com.schibsted.android.sdk.exceptions.SPiDOAuthException;
import com.schibsted.android.sdk.listener.SPiDAuthorizationListener;
import com.schibsted.android.sdk.request.SPiDCodeTokenRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.BasicWebViewFragment;
import se.ixdazo.sportbladet.BloggFragment;
import se.ixdazo.sportbladet.SportBaseActivity;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.TopicConfigurationFragment;
import se.ixdazo.sportbladet.TvListFragment;
import se.ixdazo.sportbladet.data.ArticleInfo;
import se.ixdazo.sportbladet.data.ArticleSection;
import se.ixdazo.sportbladet.data.ArticleSectionList;
import se.ixdazo.sportbladet.data.BaseArticleInfo;
import se.ixdazo.sportbladet.data.FollowedTeam;
import se.ixdazo.sportbladet.data.FollowedTournament;
import se.ixdazo.sportbladet.data.MatchBasicInfo;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.TeamPlayer;
import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.event.DisplayLivePuffEvent;
import se.ixdazo.sportbladet.event.LockedTopicClickEvent;
import se.ixdazo.sportbladet.event.LoggedInEvent;
import se.ixdazo.sportbladet.event.TournamentListReadEvent;
import se.ixdazo.sportbladet.follow.FollowedTeamChooserFragment;
import se.ixdazo.sportbladet.follow.FollowedTeamFragment;
import se.ixdazo.sportbladet.follow.FollowedTeamsProperties;
import se.ixdazo.sportbladet.follow.FollowedTournamentChooserFragment;
import se.ixdazo.sportbladet.follow.FollowedTournamentFragment;
import se.ixdazo.sportbladet.follow.FollowedTournamentTeamChooserFragment;
import se.ixdazo.sportbladet.follow.FollowedTournamentTeamSelectorFragment;
import se.ixdazo.sportbladet.follow.FollowedTournamentsProperties;
import se.ixdazo.sportbladet.news.NewsArticleFragment;
import se.ixdazo.sportbladet.news.NewsSectionChooserFragment;
import se.ixdazo.sportbladet.news.NewsSectionFragment;
import se.ixdazo.sportbladet.news.RelatedNewsSectionFragment;
import se.ixdazo.sportbladet.result.ResultScheduleFragment;
import se.ixdazo.sportbladet.service.CachePolicy;
import se.ixdazo.sportbladet.spid.AbSpidAuthorizationAdapter;
import se.ixdazo.sportbladet.spid.SpidPreferences;
import se.ixdazo.sportbladet.spid.views.SpidLoginFragment;
import se.ixdazo.sportbladet.team.TeamTopicNotificationConfigurationFragment;
import se.ixdazo.sportbladet.team.TeamsFragment;
import se.ixdazo.sportbladet.util.AbDialogHelper;
import se.ixdazo.sportbladet.util.ActionbarSherlockHelper;
import se.ixdazo.sportbladet.util.CustomArrayAdapter;
import se.ixdazo.sportbladet.util.NavigationDrawerExpandableAdapter;
import se.ixdazo.sportbladet.util.NavigationItem;
import se.ixdazo.sportbladet.util.NavigationStack;
import se.ixdazo.sportbladet.util.NewsArticlePresenter;
import se.ixdazo.sportbladet.util.NotRegisteredException;
import se.ixdazo.sportbladet.util.NotificationRegistrar;
import se.ixdazo.sportbladet.util.NotificationsLoaderAdapter;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.PushNotificationConfiguration;
import se.ixdazo.sportbladet.util.SideMenuItem;
import se.ixdazo.sportbladet.util.SportProperties;
import se.ixdazo.sportbladet.util.TitleAndImageUrlItem;
import se.ixdazo.sportbladet.util.URLConnectionHelper;
import se.sifo.analytics.mobileapptagging.android.MobileTaggingFramework;

/**
 * Fragments reach this activity through the listener interfaces below. Nearly every callback ends
 * by building a NavigationItem and passing it to setupNavigation or switchToFragment.
 */
public class MainActivity extends SportBaseActivity implements 
        MatchesFragment.MatchDayFragment.OnMatchSelectedListener, 
        NewsArticleFragment.OnRelatedNewsArticlesSelectedListener, 
        ResultsFragment.OnResultSelectedListener, TeamsFragment.OnTeamSelectedListener, 
        ResultScheduleFragment.OnMatchSelectedFromScheduleListener, 
        FollowedTournamentTeamSelectorFragment.OnFollowedTournamentTeamSelectedListener,
        NewsSectionChooserFragment.OnNewsSectionChooserListener,
        MatchMasterFragment.OnResultShortcutSelectedListener {
	/**
	 * Screen codes. A code is stored in currentlySelectedFragment to decide which menu items,
	 * spinner handling and refresh support apply, and setupNavigation also uses it, as a decimal
	 * string, as the fragment tag. Some codes are reused by more than one screen; for example, the
	 * topic configuration screen in showTeamTopicConfigurationFragment is tagged
	 * TEAMS_TO_FOLLOW_FRAGMENT.
	 */
	private static final int MATCHES_FRAGMENT = 0;
	private static final int RESULT_FRAGMENT = 1;
	private static final int NEWS_FRAGMENT = 2;
	private static final int TV_FRAGMENT = 3;
	private static final int BLOGS_FRAGMENT = 4;
	private static final int FOLLOWED_TEAMS_FRAGMENT = 5;
	private static final int MATCH_FRAGMENT = 6;
	private static final int ARTICLE_FRAGMENT = 7;
	private static final int RELATED_ARTICLES_FRAGMENT = 8;
	private static final int RESULTS_FRAGMENT = 9;
	private static final int MATCH_FRAGMENT_FROM_RESULT = 10;
	private static final int RESULT_FRAGMENT_FROM_RESULTS = 11;
    private static final int MATCH_FRAGMENT_FROM_RESULTS = 12;
	private static final int TEAMS_FRAGMENT = 13;
	private static final int TV_HIGHLIGHT_FRAGMENT = 14;
	private static final int INFO_FRAGMENT = 15;
	private static final int PLAYER_INFO_FRAGMENT = 16;
	private static final int FOLLOWED_TOURNAMENTS_FRAGMENT = 17;
    private static final int TOURNAMENTS_TO_FOLLOW_FRAGMENT = 18;
    private static final int NEWS_SECTION_CHOOSER_FRAGMENT = 19;
    private static final int PUSH_SILLY_NOTFICATIONS_FRAGMENT = 20;
    private static final int TOURNAMENT_TEAMS_TO_FOLLOW_FRAGMENT = 21;
    private static final int TEAMS_TO_FOLLOW_FRAGMENT = 22;
    private static final int TEAMS_TO_SELECT_FRAGMENT = 23;
    private static final int TEAM_FRAGMENT = 24;
    private static final int SILLY_SEASON_FRAGMENT = 25;
    private static final int ODDS_VIEW_FRAGMENT = 26;
    private static final int TOPIC_CONFIGURATION_FRAGMENT = 27;
    private static final int LICENSE_FRAGMENT = 28;
    /**
     * Passed as the child position when only a group should look selected. Child indexes start at
     * 0, so -1 never matches one in updatedCurrentLeftDrawerSelectionIndicators.
     */
    private static final int NO_CHILD_SELECTED = -1;
    private static final Logger log = Logger.getLogger();
	
	/**
	 * Upper bound for waitOnInitializationLatch. After a timeout, setup goes on with whatever data
	 * exists.
	 */
	private static final int TIME_IN_SECONDS_TO_WAIT_FOR_INITIAL_DOWNLOAD = 20;
	private ActionBar actionBar; 
	private CustomArrayAdapter navigationAdapter;
	/**
	 * Mirrors the fragment manager's back stack with one NavigationItem per shown screen. Its
	 * stored back-stack count is what backStackChanged compares against to tell a push from a pop.
	 */
	private NavigationStack navigationStack = new NavigationStack();
	/**
	 * Static, so the value is shared by every instance of this activity in the process and
	 * outlives a recreated activity. It starts at -1, which matches no screen code.
	 */
	private static int currentlySelectedFragment = -1;
	private ActionBarDrawerToggle drawerToggle = null; 
	private DrawerLayout drawerLayout = null;
	/**
	 * Menu ids that onCreateOptionsMenu hides. Every change here is followed by
	 * supportInvalidateOptionsMenu so the menu is rebuilt from the new list.
	 */
	private List<Integer> hiddenMenuItemsIds = new ArrayList<Integer>();
	/**
	 * These three lists back the drawer children and the spinner. The followed-team and
	 * followed-tournament lists are cleared and refilled in place, not replaced, when the followed
	 * sets change.
	 */
	private List<ArticleInfo> newsNavigationItems;
	private List<Tournament> followedTournamentsList;
	private List<FollowedTeam> followedTeamsList;
	/**
	 * Makes hideTabBarProgress act once for each showTabBarProgress, so an extra hide does not
	 * unlock drawers that setupNavigation locked.
	 */
	private boolean tabBarProgressIsShowing;
	private MatchesFragment matches = null;
	private RelatedNewsSectionFragment relatedArticles = null;
	private NewsArticleFragment newsArticle = null;
	private NewsSectionFragment news = null;
	private AboutFragment aboutFragment = null;
	private TvListFragment tv = null;
	private ResultMasterFragment result = null;
	private ResultsFragment results = null;
	private TeamsFragment teams = null;
	private MatchMasterFragment match = null;
	private FollowedTournamentFragment followedTournaments = null;
	private FollowedTeamFragment followedTeams = null;
    private FollowedTeamChooserFragment followedTeamChooser = null;
    private TopicConfigurationFragment topicConfigurationFragment = null;
    private SillyNotificationsFragment sillyNotificationsFragment = null;
	private NewsSectionChooserFragment newsSectionChooserFragment = null;
	private TeamMasterFragment teamFragment = null;
    private LicenseFragment licenseFragment;
	private SpidLoginFragment loginDialog;
	private MenuItem currentMatchesMenuItem;
	/**
	 * Lookup caches built lazily from the current tournament list. They are set to null when a new
	 * list is read or on the daily reload, and rebuilt on the next access.
	 */
	private SparseArray<Tournament> tournamentMap;
	private Map<String, FollowedTeam> teamMap;

	/**
	 * Kept as fields so their positions in leftMenuItems can be found with indexOf when setting
	 * drawer selection, and so their child lists can be rebuilt in setLeftMenuChildItems.
	 */
	private SideMenuItem newsMenuItem;
	private SideMenuItem matchesMenuItem;
	private SideMenuItem resultsMenuItem;
	private SideMenuItem teamMenuItem;
	private SideMenuItem sillySeasonPushMenuItem;

    /**
     * Index shared by drawer child clicks, the spinner and new NavigationItems.
     * onLeftMenuChildClick sets it before running the child's action, and switchToFragment reads
     * it when building list-mode items.
     */
    private int currentSpinnerSelection;
	/**
	 * Set by onNewsSectionSaved and read later by the posted runnable in resetSpinnerNavigation.
	 */
	private boolean newsSectionListChanged;
    /**
     * Push intents that arrive before this flag is set are kept in pendingPushIntent. The flag is
     * set only in the LoadedDoneEvent handler, and only when an intent was pending.
     */
    private boolean appHasStartedAndHasInitializedMatchesFragment;
    private Intent pendingPushIntent;

    /**
     * One slot only: a second drawer click before the drawer finishes closing replaces the first.
     * drawerClosed runs the stored operation and then clears it.
     */
    private Runnable pendingMenuOperation;
	/**
	 * isPaused stops continueSetup and the news reload in refreshNewsMenuItems while the activity
	 * is not resumed. setupIsPaused records that continueSetup was skipped, so onResume runs it.
	 */
	private boolean isPaused;
    private boolean setupIsPaused;

	/**
	 * Request codes for LoginRequiredActivity. onActivityResult and showLoginFragment use them to
	 * choose what happens after a successful login.
	 */
	private static final int LOGIN_REQUIRED_FOR_SILLY_CODE = 142;
	private static final int LOGIN_REQUIRED_FOR_LOCKED_TOPIC_CODE = 4217;
	private SideMenuItem logInOutMenuItem;
    private SideMenuItem sillySeasonMenuItem;
    /**
     * Counted down twice: once for the properties and once for the tournament list, each by its
     * callback or, when it was ready before this screen listened, by onCreate or onResume. Any
     * further countdowns are no-ops once it reaches zero.
     */
    private CountDownLatch initializeLatch = new CountDownLatch(2);
	
	/**
	 * The sport configuration comes from the static PropertiesHelper, not from this activity.
	 */
	@Override
    public SportProperties getSportProperties() {
        return PropertiesHelper.getSportProperties();
    }
	
    /**
     * Builds the window and drawers, starts the background downloads and the progress state, and
     * then either finishes setup at once or waits in the background for the data.
     * requestWindowFeature has to run before setContentView, which the platform requires.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        log.debug("MainActivity.onCreate");
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // this must be set for indeterminate progressbar to actually work.

        PropertiesHelper.addListener(new PropertiesHelper.OnApplicationPropertiesAdapter() {
            @Override
            public void onPropertiesSetupDone() {
                // The properties callback is moved to the UI thread, because propertiesUpdated may
                // rebuild the right drawer's adapter data.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        propertiesUpdated();
                    }
                });
            }
        });

		setContentView(R.layout.activity_dashboard);
		actionBar = getSupportActionBar(); 
		
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);		
		setActionBarMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// The screen is fixed to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		isPaused = false;

        getTournamentList(); //invoked to download tournament data in background

		findViewsAndSetupUI();
		setupStatisticsFramework();
		setupUserAgent();
		// The drawer toggle only exists after findViewsAndSetupUI, so syncState has to come after
		// it.
		drawerToggle.syncState();
		// Locks the drawers and hides the refresh, settings and current-matches items until
		// hideTabBarProgress is called.
		showTabBarProgress();
        // If both the properties and a non-empty tournament list are already present, setup
        // continues on this thread with no latch wait.
        if (propertiesAndTournamentDataDownloaded()) {
            continueSetup();
        } else {
            // Counts the properties half of the latch here when the properties were ready before
            // the listener was added. The tournament half comes from onResume or from the
            // TournamentListReadEvent handler.
            if (PropertiesHelper.isPropertiesInitialized()) {
                initializeLatch.countDown();
            }
            waitForInitialBackgroundDownload();
        }
	}

    /**
     * Both parts must be ready: an empty tournament list counts as not downloaded.
     */
    private boolean propertiesAndTournamentDataDownloaded() {
        return !getCurrentTournamentList().isEmpty() && PropertiesHelper.isPropertiesInitialized();
    }

    /**
     * Blocks a worker thread, not the UI thread, on the latch. Afterwards continueSetup runs on
     * the UI thread whether the wait succeeded, timed out or was interrupted.
     */
    private void waitForInitialBackgroundDownload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A false result means the 20-second timeout passed before both countdowns
                    // arrived. That is only logged.
                    boolean success = waitOnInitializationLatch();
                    if (!success) {
                        log.warn("Failed to download initial tournament data");
                    }
                } catch (InterruptedException e) {
                    log.warn(e, "Wait on initialize latch interrupted");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        continueSetup();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns false on timeout.
     */
    private boolean waitOnInitializationLatch() throws InterruptedException {
		return initializeLatch.await(TIME_IN_SECONDS_TO_WAIT_FOR_INITIAL_DOWNLOAD, TimeUnit.SECONDS);
	}

    /**
     * Counts down the properties half of initializeLatch. The right drawer's login item is
     * refreshed only once the drawer adapters exist.
     */
    private void propertiesUpdated() {
        log.debug("propertiesUpdated");
        initializeLatch.countDown();
        if (leftSideAdapter != null) {
            // means that we have been populated with data
            updateLoginStatusOnMenuItem();
        }
    }

    /**
     * The matches item is in standard mode, so it can be shown before
     * setupNavigationAndSpinnerData creates navigationAdapter, which only list-mode items need.
     * While paused, everything waits for onResume.
     */
    private void continueSetup() {
        if (!isPaused) {
            createAndSwithToMatchesFragment();
            setupNavigationAndSpinnerData();
            showInstructionsIfNotDone();
        } else {
            setupIsPaused = true;
        }
    }

    /**
     * After unregistering, events posted while paused are not delivered here. isPaused also stops
     * continueSetup and the news reload.
     */
    @Override
    protected void onPause() {
        log.debug("onPause");
        getEventBus().unregister(this);
        isPaused = true;
        super.onPause();
    }

	/**
	 * Order matters here. Push and login data in the current intent are handled first. Then the
	 * top fragment is resumed and a deferred setup is finished, and events are only received again
	 * at the end, once setup has had a chance to run.
	 */
	@Override
	protected void onResume() {
		super.onResume();		
        log.debug("onResume");
		doResumeRequests();		
        // The push extras are reset after reading, so the same intent seen again on a later resume
        // does not open the same screen twice.
        receivedPushNotification(getIntent());
        handleSpidCallback(getIntent());
        onFragmentResumeForActiveFragment();
        // On the daily reload the tournament and team maps are dropped, so they are rebuilt from
        // the current list when next used.
        if (PropertiesHelper.reloadOnceADay()) {
            invalidateCachedTournamentData();
        }
        isPaused = false;
        // Finishes a setup that was skipped because the activity was paused when the latch wait
        // ended.
        if (setupIsPaused) {
            setupIsPaused = false;
            continueSetup();
        }
        getEventBus().register(this);
        // Counts the tournament half of the latch when the list is already available. Once the
        // latch is at zero, the extra countdown on each later resume does nothing.
        if (!getCurrentTournamentList().isEmpty()) {
            initializeLatch.countDown();
        }
	}

	/**
	 * The TV list is requested only when the TV feature is enabled, with a once-a-day cache; the
	 * live-puff article uses a one-hour cache.
	 */
	private void doResumeRequests() {
		if (PropertiesHelper.useTvFeature()) {
			requestMatchTvList(PropertiesHelper.getMatchTvInfoUrl(), CachePolicy.RELOAD_ONCE_ADAY);
		}
		requestLivePuffArticle(PropertiesHelper.getLivepuffUrl(), CachePolicy.CACHE_ONE_HOUR);
	}

	/**
	 * Gives the visible fragment its own resume hook; fragments shown and hidden by transactions
	 * do not get this call from the activity otherwise.
	 */
	private void onFragmentResumeForActiveFragment() {
		NavigationItem item = navigationStack.top();
		if (item != null) {
			item.getFragment().onFragmentResume();	
		}
	}

	/**
	 * Handles a login redirect that arrives as intent data. The code parameter from the query is
	 * exchanged with an SPiD code token request, and the listener reports success or failure to
	 * the user.
	 */
	private void handleSpidCallback(Intent intent) {
		Uri uri = intent.getData();
		if (uri != null) {
			// Clearing the data keeps a later onResume, which sees the same intent, from sending
			// the same code again.
			intent.setData(null);
	        log.debug("path=%s", uri.getPath());
	        
			// The encoded query is used as it is; the value is not URL-decoded before it is sent.
			String token =  getCodeTokenOrNull(uri.getEncodedQuery());
			// The open login dialog is dismissed whether or not the query contained a code.
			if (loginDialog != null) {
				loginDialog.dismiss();
			}
			
			if (token != null) {
		        log.debug("code token received");
		        SPiDAuthorizationListener validationListener = new AbSpidAuthorizationAdapter() {
		
		            @Override
		            public void onComplete() {
		                updateLoginStatusOnMenuItem();
		                displayShortToast(R.string.spid_logged_in_message);
		            }
		            

					@Override
		            public void onException(Exception exception) {
		                log.error(exception, "SPiDUserCredentialTokenRequest Exception");
		                // API and OAuth exceptions are shown as incorrect credentials; any other
		                // exception gets the general login-failed message.
		                if (exception instanceof SPiDApiException || exception instanceof SPiDOAuthException) {
		                    displayErrorMessage(getString(R.string.spid_login_incorrect_credentials));
		                } else {
		                	displayErrorMessage(getString(R.string.spid_login_failed));
		                }
		            }

		            @Override
		            public void onSPiDException(SPiDException exception) {
		                log.error(exception, "SPiDUserCredentialTokenRequest SpidException");
		                handleSpidException(exception);
		            }

		            @Override
		            protected void displayErrorMessage(String message) {
		                displayAlertDialog(message);
		            }
		        };
		        // Sends the code as a token request. The listener's callbacks then update the
		        // menu, show a toast or show an alert.
		        SPiDCodeTokenRequest tokenRequest = new SPiDCodeTokenRequest(token, validationListener);
		        tokenRequest.execute();
			}
		}
	}

	/**
	 * Returns the value of the first code parameter, or null. For example, "state=x&code=abc"
	 * gives "abc".
	 */
	private String getCodeTokenOrNull(String queryString) {
		if (queryString != null) {
	        // Each pair must split into exactly two parts. "code=a=b" gives three parts and is
	        // skipped, and "code=" gives one part, because split drops trailing empty strings.
	        String[] split = queryString.split("&"); 
	        for (String pair : split) {
	        	String[] keyAndValue = pair.split("=");
	        	if (keyAndValue.length == 2) {
	        		if ("code".equals(keyAndValue[0])) {
	        			return keyAndValue[1];
	        		}
	        	}
			}
		}
		return null;
	}

	/**
	 * A null message shows nothing.
	 */
	private void displayAlertDialog(final String message) {
        if (message != null)
            AbDialogHelper.showAlertDialog(this, message);
    }


	/**
	 * Replacing the stored intent lets onResume, which follows, read push extras and login data
	 * from the newest launch instead of the first one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    setIntent(intent);
	}

    /**
     * Returns the extra, or -1 when it is absent, and then overwrites it with -1. A second read of
     * the same intent therefore sees "absent".
     */
    private int getIntAndClear(Intent intent, String name) {
        int result = intent.getIntExtra(name, -1);
        intent.putExtra(name, -1);
        return result;
    }

    /**
     * Same as getIntAndClear for strings, with null standing for an absent value.
     */
    private String getStringAndClear(Intent intent, String name) {
        String result = intent.getStringExtra(name);
        intent.putExtra(name, (String) null);
        return result;
    }

	/**
	 * Until the matches fragment has reported loading, only the latest intent is kept; an earlier
	 * pending one is replaced.
	 */
	private void receivedPushNotification(final Intent intent) {
        if (appHasStartedAndHasInitializedMatchesFragment) {
            handlePushNotification(intent);
        } else {
            pendingPushIntent = intent;
        }
	}

    /**
     * Reads and clears all four extras, then opens at most one screen.
     */
    private void handlePushNotification(Intent intent) {
        int tournamentId = getIntAndClear(intent, "leagueId");
        int matchId = getIntAndClear(intent, "matchId");
        int articleId = getIntAndClear(intent, "articleId");
        String url = getStringAndClear(intent, "articleUrl");

        log.debug("tournamentId = %d", tournamentId);
        log.debug("matchId = %d", matchId);
        log.debug("articleId = %d", articleId);
        log.debug("url = %s", url);

        // A match needs both ids. If only one is set, the article and URL checks are tried next;
        // for example leagueId 5, matchId -1 and articleId 9 opens article 9.
        if (tournamentId != -1 && matchId != -1) {
            displayMatchInfo(tournamentId, matchId);
        } else if (articleId != -1) {
            showArticleFromNotification(articleId);
        } else if (StringUtils.isNotEmpty(url)) {
            showSillyBloggFromNotification(url);
        }
    }

    /**
     * Puts a fixed key and value into the state bundle before delegating. Nothing in this class
     * reads them back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
        log.debug("onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        log.debug("onRestoreInstanceState");
    }

    /**
     * Starts the three lists empty, so later code can clear and refill them without null checks.
     * It wires the drawer toggle and the back-stack listener, which is how fragment pops reach
     * navigationStack.
     */
    private void findViewsAndSetupUI() {
		newsNavigationItems = new ArrayList<ArticleInfo>();
		followedTournamentsList = new ArrayList<Tournament>();
        followedTeamsList = new ArrayList<FollowedTeam>();
		actionBar.setDisplayHomeAsUpEnabled(true);
		drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);	
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

		// The toggle only relays open and close events to drawerOpened and drawerClosed, which
		// adjust the menu and spinner.
		drawerToggle = new ActionBarDrawerToggle(this,  drawerLayout, R.drawable.ic_navigation_drawer, R.string.open,  R.string.close) {
			
			@Override
			public void onDrawerClosed(View drawerView) {
				drawerClosed(drawerView);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				drawerOpened(drawerView);
			}
		};

		drawerLayout.setDrawerListener(drawerToggle);
		leftMenuListView = (ExpandableListView) findViewById(R.id.leftDrawer);
		rightMenuListView = (ExpandableListView) findViewById(R.id.rightDrawer);
		leftMenuListView.setDividerHeight(1);
		rightMenuListView.setDividerHeight(1);
		// Each back-stack change, including pops started by the framework's back handling, goes
		// through backStackChanged.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				backStackChanged();
			}
		});

	}
	
	/**
	 * Brings back the home button, any spinner and the menu items that drawerOpened hid, and only
	 * then runs the queued click from the drawer.
	 */
	private void drawerClosed(View drawerView) {
		log.debug("drawerClosed");
		actionBar.setHomeButtonEnabled(true);
		unhideSpinner();
		unhideMenuItems();
        // Drawer clicks are run here, not in the click listeners, so the chosen screen is opened
        // only after the drawer has closed.
        performPendingMenuOperation();
	}
	
	/**
	 * The right drawer leaves the settings item visible, so it can close the drawer again, and
	 * disables home. The left drawer hides settings as well. A list-mode spinner is hidden in both
	 * cases.
	 */
	private void drawerOpened(View drawerView) {
		log.debug("onDrawerOpened");
		if (drawerView == rightMenuListView) {
			setHiddenMenuItems(R.id.action_current_matches, R.id.action_refresh);
			actionBar.setHomeButtonEnabled(false);
		} else {
			setHiddenMenuItems(R.id.action_current_matches, R.id.action_refresh, R.id.action_settings);
		}
		hideSpinner();
	}

	/**
	 * Changes only list mode to standard; a standard action bar is left as it is. unhideSpinner
	 * later restores list mode from the top NavigationItem.
	 */
	private void hideSpinner() {
		log.debug("hideSpinner");
		int navigationMode = actionBar.getNavigationMode();
		if (navigationMode == ActionBar.NAVIGATION_MODE_LIST) {
			setActionBarMode(ActionBar.NAVIGATION_MODE_STANDARD);
			log.debug("setting navigation mode to %d", ActionBar.NAVIGATION_MODE_STANDARD);
		}
	}

	/**
	 * Restores list mode only when the top item wants it, so standard-mode screens keep their
	 * title when the drawer closes.
	 */
	private void unhideSpinner() {
		NavigationItem item = navigationStack.top();
		if (item != null && item.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
			log.debug("unhideSpinner: old navigation mode = %d", item.getNavigationMode());
			setActionBarMode(item.getNavigationMode());
		}
	}
	
	/**
	 * actionBar is null until onCreate sets it, in which case nothing happens. Otherwise the three
	 * action items are hidden, home is disabled and both drawers are locked closed.
	 */
	@Override
	public void showTabBarProgress() {
		if (actionBar != null) {
            setHiddenMenuItems(R.id.action_current_matches, R.id.action_refresh, R.id.action_settings);
			actionBar.setHomeButtonEnabled(false);
            setSupportProgressBarIndeterminateVisibility(true);
            tabBarProgressIsShowing = true;
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

    /**
     * Does nothing unless showTabBarProgress ran since the last hide. The drawers stay locked if
     * the top screen is in no-drawers mode.
     */
    @Override
	public void hideTabBarProgress() {
        if (tabBarProgressIsShowing) {
            unhideMenuItems();
            setSupportProgressBarIndeterminateVisibility(false);
            NavigationItem top = navigationStack.top();
            // With an empty stack the drawers are unlocked as well.
            if (top == null || !top.isNoDrawersMode()) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            actionBar.setHomeButtonEnabled(true);
            tabBarProgressIsShowing = false;
        }
	}

	/**
	 * Clearing the list and rebuilding the menu shows every item again, except those
	 * onCreateOptionsMenu hides for other reasons.
	 */
	private void unhideMenuItems() {
		hiddenMenuItemsIds.clear();
        supportInvalidateOptionsMenu();
	}

	/**
	 * Replaces the whole hidden set rather than adding to it, so two calls in a row keep only the
	 * second call's ids.
	 */
	private void setHiddenMenuItems(int ... ids) {
		hiddenMenuItemsIds.clear();
		for (int id : ids) {
			hiddenMenuItemsIds.add(id);				
		}
        supportInvalidateOptionsMenu();
	}

    /**
     * Handles the push intent that came in before the matches screen was ready, and from then on
     * new pushes are handled at once.
     */
    public void onEventMainThread(MatchesFragment.LoadedDoneEvent event) {
        if (pendingPushIntent != null) {
            handlePushNotification(pendingPushIntent);
            appHasStartedAndHasInitializedMatchesFragment = true;
            pendingPushIntent = null;
        }
    }

    /**
     * The current-matches button depends on the matches view, so the menu is rebuilt.
     */
    public void onEventMainThread(MatchesFragment.MatchViewSwitchEvent event) {
        log.debug("Matches view switched");
        supportInvalidateOptionsMenu();
    }

    public void onEventMainThread(MatchesFragment.ShowOddsAdWebViewEvent event) {
        log.debug("Odds view pressed");
        showOddsAdWebView();

    }

    public void onEventMainThread(LicenseFragment.ShowLicenseFragment event) {
        log.debug("Show license fragment");
        showLicenseFragment();
    }

    /**
     * Web view for the odds page, with its URL from the properties. Public and static, so the
     * fragment manager can recreate it through its no-argument constructor.
     */
    public static class OddsFragment extends BasicWebViewFragment {
        @Override
        protected String getUrl() {
            return PropertiesHelper.getOddsUrl();
        }

        @Override
        protected int getBackgroundColor() {
            return getResources().getColor(R.color.oddset_background_gray);
        }
    }

    /**
     * Records a statistics hit, then pushes the odds page with no drawers and no menu.
     */
    public void showOddsAdWebView() {
        doStatisticsRequest("odds");
        NavigationItem item = new NavigationItem(PropertiesHelper.getOddsProviderNameTitle(), ActionBar.NAVIGATION_MODE_STANDARD, new OddsFragment(), ODDS_VIEW_FRAGMENT, true);
        item.setNoDrawersMode();
        item.setNoOptionsMode();
        // Slides in from the bottom on open and out to the bottom on pop; the other screen does
        // not animate.
        item.setAnimationTypes(R.anim.odds_slide_bottom_in, R.anim.nothing, R.anim.nothing, R.anim.odds_slide_bottom_out);
        setupNavigation(item);
    }
	
	/**
	 * On the first run only, opens the left drawer with the team group expanded and records that
	 * this was done.
	 */
	private void showTeamItemMenu() {

		if (!hasTeamMenuItemBeenShown()) {
			openLeftDrawer();
			expandList(leftMenuListView, leftMenuItems.indexOf(teamMenuItem));
			setTeamMenuItemHasBeenShown();
		}
	}

	/**
	 * The two-argument expandGroup, which animates, exists from API 14. On older versions the
	 * group stays collapsed.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void expandList(ExpandableListView listView, int pos) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	listView.expandGroup(pos, true);
        }
	}
	
	/**
	 * Opens the login dialog. After a login, the request code decides what follows: the
	 * silly-season code opens the notification settings, the locked-topic code posts
	 * LoggedInEvent, and any other code only refreshes the menu and shows the toast.
	 */
	private void showLoginFragment(final int requestCode) {
        showLoginDialog(new Runnable() {
            @Override
			public void run() {
				// The callback runs on the UI thread, through runOnMainThreadWrapper in
				// showLoginDialog.
				switch (requestCode) {
				case LOGIN_REQUIRED_FOR_SILLY_CODE:
		            startSillyNotificationSelection();
					break;
				case LOGIN_REQUIRED_FOR_LOCKED_TOPIC_CODE:
					getEventBus().post(new LoggedInEvent());
					break;
				default:
					break;
				}
                updateLoginStatusOnMenuItem();
                displayShortToast(R.string.spid_logged_in_message);
			}
        });
	}

	/**
	 * The result reaches onActivityResult with LOGIN_REQUIRED_FOR_SILLY_CODE, where a RESULT_OK
	 * opens the login dialog.
	 */
	private void showNotLoggedInSillySeasonMessage() {
		Intent intent = new Intent(getBaseContext(), LoginRequiredActivity.class);
        startActivityForResult(intent, LOGIN_REQUIRED_FOR_SILLY_CODE);
	}

	private void showNotLoggedInLockedTopicMessage() {
		Intent intent = new Intent(getBaseContext(), LoginRequiredActivity.class);
        startActivityForResult(intent, LOGIN_REQUIRED_FOR_LOCKED_TOPIC_CODE);		
	}

    /**
     * Pushed without drawers or menu; reached only when the user is logged in.
     */
    private void startSillyNotificationSelection() {
        sillyNotificationsFragment = new SillyNotificationsFragment();
        NavigationItem item = new NavigationItem(getString(R.string.silly_season_notification_title), ActionBar.NAVIGATION_MODE_STANDARD, sillyNotificationsFragment, PUSH_SILLY_NOTFICATIONS_FRAGMENT, true);
        item.setNoDrawersMode();
        item.setNoOptionsMode();
        setupNavigation(item);
    }
	
	/**
	 * Creates a new fragment on every call and stores it in teamFragment, which reloadTeamFragment
	 * later changes when the spinner selection changes.
	 */
	private TeamMasterFragment getTeamMasterFragment() {
        teamFragment = new TeamMasterFragment();
        return teamFragment;
	}
	
	/**
	 * Pushes the followed-teams editor in the same no-drawers, no-menu form as the other settings
	 * screens.
	 */
	private void startFollowedTeamsSelection() {
		followedTeams = new FollowedTeamFragment();
		NavigationItem item = new NavigationItem(getString(R.string.followed_teams_followed), ActionBar.NAVIGATION_MODE_STANDARD, followedTeams, FOLLOWED_TEAMS_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		setupNavigation(item);
	}
	
	private void startFollowedTournamentsSelection() {

		followedTournaments = new FollowedTournamentFragment();
		NavigationItem item = new NavigationItem(getString(R.string.followed_tournaments_followed), ActionBar.NAVIGATION_MODE_STANDARD, followedTournaments, FOLLOWED_TOURNAMENTS_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		setupNavigation(item);
	}
	
	/**
	 * The chooser gets the tournament ids from the event.
	 */
	public void onEventMainThread(FollowedTournamentFragment.ShowFollowedTournamentChooserEvent event) {
	    

	        FollowedTournamentChooserFragment frag = new FollowedTournamentChooserFragment();
	        frag.setTournamentIdList(event.getTournamentIdList());
	        
	        NavigationItem item = new NavigationItem(getString(R.string.followed_tournaments_add), ActionBar.NAVIGATION_MODE_STANDARD, frag, TOURNAMENTS_TO_FOLLOW_FRAGMENT, true);
	        item.setNoDrawersMode();
	        item.setNoOptionsMode();
	        setupNavigation(item);
	    
	}

    /**
     * The first run starts the overlay with request code 654, whose result opens the team drawer
     * hint. Before API 11 the overlay is skipped but the flag is still set, so the team hint is
     * shown on the next launch instead.
     */
    private void showInstructionsIfNotDone() {
        if (hasInstructionsBeenShown()) {
            showTeamItemMenu();
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                // 654 is the request code for the start overlay
                startActivityForResult(new Intent(this, StartOverlayActivity.class), 654);
            }
            setInstructionsHasBeenShown();
        }
    }

    /**
     * Opens the team chooser for the tournament picked in the tournament chooser.
     */
    public void onEventMainThread(FollowedTournamentChooserFragment.TournamentSelectedEvent event) {

        FollowedTournamentTeamChooserFragment frag = FollowedTournamentTeamChooserFragment.newInstance(event.getTournament());

        NavigationItem item = new NavigationItem(getString(R.string.followed_teams_add), ActionBar.NAVIGATION_MODE_STANDARD, frag, TEAMS_TO_FOLLOW_FRAGMENT, true);
        item.setNoDrawersMode();
        item.setNoOptionsMode();
        setupNavigation(item);
    }

    /**
     * Dispatches on the item's runtime type: a followed team opens the team screen, a followed
     * tournament opens its team selector, and any other item opens the followed-teams editor.
     */
    @Override
	public void onTeamItemSelected(TitleAndImageUrlItem item) {

        if (item instanceof FollowedTeam) {
            showTeamInfo((FollowedTeam) item);
        } else if (item instanceof FollowedTournament) {
            selectTeamFromTournament((FollowedTournament) item);
        } else {
            startFollowedTeamsSelection();
        }
	}
    
    /**
     * Pushes a team selector limited to the given tournament; its selection comes back through
     * onFollowedTournamentTeamSelected.
     */
    private void selectTeamFromTournament(FollowedTournament tournament) {
        FollowedTournamentTeamSelectorFragment selector = FollowedTournamentTeamSelectorFragment.newInstance(tournament);
        NavigationItem item = new NavigationItem(getString(R.string.followed_teams_select), ActionBar.NAVIGATION_MODE_STANDARD, selector, TEAMS_TO_SELECT_FRAGMENT, true);
        item.setNoDrawersMode();
        item.setNoOptionsMode();
        setupNavigation(item);
    }

	/**
	 * Ids of 0 or less are ignored. The tournament comes from the lazily built tournament map, and
	 * the shortcutInvoked flag in its arguments tells the result screen how it was opened.
	 */
	@Override
    public void onResultShortcutSelected(int tournamentId) {

		if (tournamentId > 0) {
		    ResultMasterFragment frag = new ResultMasterFragment();
		    Tournament tournament = getTournament(tournamentId);		    
            Bundle args = new Bundle();
            args.putSerializable("tournament", tournament);
            args.putBoolean("shortcutInvoked", true);
            frag.setArguments(args);
            
            NavigationItem item = new NavigationItem(tournament.getName(), ActionBar.NAVIGATION_MODE_STANDARD, frag, RESULT_FRAGMENT, true);
            item.setNoDrawersMode();
            item.setNoOptionsMode();
            setupNavigation(item);
		} 
    }
    
    /**
     * A team reached from a match is not treated as followed, so the screen gets a plain title
     * instead of the followed-teams spinner.
     */
    @Override
    public void showTeamFromMatch(Tournament tournament, Team team) {
        showTeamInfo(team, tournament.getId(), false);
    }
    
	@Override
	public void onFollowedTournamentTeamSelected(FollowedTeam item) {
        showTeamInfo(item);   
    }

    public void onEventMainThread(FollowedTeamFragment.ShowFollowedTeamChooserEvent event) {

        followedTeamChooser = new FollowedTeamChooserFragment();
        followedTeamChooser.setTeamIdList(event.getTeamIdList());

        NavigationItem item = new NavigationItem(getString(R.string.followed_teams_chooser_info_text), ActionBar.NAVIGATION_MODE_STANDARD, followedTeamChooser, TOURNAMENT_TEAMS_TO_FOLLOW_FRAGMENT, true);
        item.setNoDrawersMode();
        item.setNoOptionsMode();
        setupNavigation(item);

	}

	/**
	 * The team's index among the followed teams decides the mode: for example, index 2 gives a
	 * spinner over followedTeamsList with entry 2 selected, and -1 gives a title only. The index
	 * is found with indexOf, so it relies on FollowedTeam equality.
	 */
	private void showTeamInfo(FollowedTeam followedTeam) {
	    currentSpinnerSelection = followedTeamsList.indexOf(followedTeam);
	    Team team = followedTeam.getTeam();
	    showTeamInfo(team, followedTeam.getTournamentId(), currentSpinnerSelection != -1);
	}
	
    /**
     * Pushes a new team fragment whose arguments hold the team and the tournament id, which is
     * stored as a serialized Integer.
     */
    private void showTeamInfo(Team team, int tournamentId, boolean followedTeam) {
       teamFragment = getTeamMasterFragment();
       Bundle bundle = new Bundle();
       bundle.putSerializable("team", team);
       bundle.putSerializable("tournamentId", tournamentId);
       teamFragment.setArguments(bundle);

       NavigationItem item;
       // The list-mode item reads currentSpinnerSelection, which showTeamInfo(FollowedTeam) has
       // just set; showTeamFromMatch passes false, so an older value is not used.
       if (followedTeam) {
           item = new NavigationItem(followedTeamsList, currentSpinnerSelection, ActionBar.NAVIGATION_MODE_LIST, teamFragment, TEAM_FRAGMENT, true);
       } else {
           item = new NavigationItem(team.getName(), ActionBar.NAVIGATION_MODE_STANDARD, teamFragment, TEAM_FRAGMENT, true);
       }
       setupNavigation(item);
       supportInvalidateOptionsMenu();
    }

	/**
	 * Used by the team children in the left drawer.
	 */
	private void showTeamFragment(int navigationNumber) {
		// When the team spinner is already shown, changing its selection is enough; the navigation
		// listener passes the change through spinnerItemSelected, which reloads the team.
		if (getCurrentlySelectedFragment() ==  TEAM_FRAGMENT && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {			
			actionBar.setSelectedNavigationItem(navigationNumber);
		} else {
			// Otherwise the back stack is cleared and the teams list is shown, with silent
			// loading, beneath the pushed team screen, unless it is already the current screen.
			if (getCurrentlySelectedFragment() != TEAMS_FRAGMENT) {
				cleanPopBackStack();
				showTeamsFragmentSilentLoading();
			}
			FollowedTeam followedTeam = followedTeamsList.get(navigationNumber);
			showTeamInfo(followedTeam);
		}
	}

	/**
	 * Returns the news sections the user selected, in the order the configuration lists them, not
	 * the order they were selected. For example, selected ids {7, 3} with section 3 configured
	 * first give [3, 7]. The result is empty when there is no section list.
	 */
	private List<ArticleInfo> createNewsNavigationItems() {
		List<ArticleInfo> result = new ArrayList<ArticleInfo>();
		ArticleSectionList articleSectionList = PropertiesHelper.getNewsSectionList();
		if (articleSectionList != null) {
            List<Integer> choosenArticleSections = getAbApplication().getSelectedSectionsIdList();
            // With no saved selection, the preselected sections from the properties are used.
            if (choosenArticleSections.isEmpty()) {            
                choosenArticleSections.addAll(PropertiesHelper.getPreSelectedArticleSections());
            }
			// Looks through every configured section group and keeps each entry whose id is
			// selected.
			for (ArticleSection articleSection : articleSectionList.getAllArticleSections()) {
				for (ArticleInfo item : articleSection.getArticleSections()) {
					if (choosenArticleSections.contains(item.getId())) {
						result.add(item);
					}
				}
			}
		}
		return result;
	}
	
	@Override
	public void setResultDrawerSelection() {
		setDrawerSelectionForMenuItem(resultsMenuItem, NO_CHILD_SELECTED);
	}
	
	@Override
	public void setTeamDrawerSelection() {
		setDrawerSelectionForMenuItem(teamMenuItem, NO_CHILD_SELECTED);
	}

	/**
	 * A menu item missing from leftMenuItems gives -1, which leaves no group selected.
	 */
	private void setDrawerSelectionForMenuItem(SideMenuItem menuItem, int childPosition) {
		int newMenuListPosition = leftMenuItems.indexOf(menuItem);
		updatedCurrentLeftDrawerSelectionIndicators(newMenuListPosition, childPosition);
	}
	
    protected AbFotbollApplication getAbFotbollApplication() {
        return (AbFotbollApplication) getApplication();
    }

	/**
	 * Rebuilds the news list and refreshes the drawer and spinner only when the new list differs
	 * from the current one. The flag stays set for resetSpinnerNavigation.
	 */
	@Override
	public void onNewsSectionSaved() {
		List<ArticleInfo> list = createNewsNavigationItems();
		newsSectionListChanged = !list.equals(newsNavigationItems);
		if (newsSectionListChanged) {
			refreshNewsMenuItems(list);
		}
	}

	/**
	 * Updates the list in place, so objects holding the same list see the new sections. It then
	 * rebuilds the drawer children and the spinner array. While paused, the news fragment is not
	 * reloaded.
	 */
	private void refreshNewsMenuItems(List<ArticleInfo> list) {
		newsNavigationItems.clear();
		newsNavigationItems.addAll(list);		
		setLeftMenuChildItems();
        leftSideAdapter.notifyDataSetChanged();
		navigationAdapter.setArray(newsNavigationItems);
		// The news fragment loads the first section of the new list, which matches the spinner
		// being reset to entry 0.
		if (!isPaused) {
			if (newsNavigationItems.size() > 0 && news != null) {
				news.loadSectionListFromUrl(newsNavigationItems.get(0).getSectionUrl());
			}
		}
	}

	/**
	 * The runnable is posted, so it runs after the callback chain now in progress, the one that
	 * saved the news sections, has returned.
	 */
	@Override
	public void resetSpinnerNavigation() {	
	    log.debug("resetSpinnerNavigation: on thread = %s", Thread.currentThread().getName());
	    letCurrentCallbackChainFinishAndThenInvoke(new Runnable() {

	        @Override
	        public void run() {
	            log.debug("news section list changed = %s", newsSectionListChanged);
                log.debug("action bar navigation mode = %d", actionBar.getNavigationMode());

                // Only a changed list with a visible spinner is reset to the first entry.
                if (newsSectionListChanged && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {				
                    currentSpinnerSelection = 0;
                    actionBar.setSelectedNavigationItem(0);			
                }
	        }
	    });
	}
	
	/**
	 * A Handler made here posts to the calling thread's looper, so this must be called from the UI
	 * thread.
	 */
	private void letCurrentCallbackChainFinishAndThenInvoke(Runnable runnable) {       
        new Handler().post(runnable); //post Runnable to bottom of MessageQueue
    }

    /**
     * Builds the data behind both drawers and the spinner. The order matters: the followed lists
     * and news items must be filled before the group parents are built, because the child menu
     * items are made from them.
     */
    private void setupNavigationAndSpinnerData() {
        // Ids without a match in the tournament or team map are dropped, so stored followed ids
        // only show if they are in the current tournament list.
        setupFollowedTournamentChoosen(new FollowedTournamentsProperties(this, getSportProperties()).getTournamentIds());
        setupFollowedTeamChoosen(new FollowedTeamsProperties(this, getSportProperties()).getTeamIds());
        newsNavigationItems = createNewsNavigationItems();
        setLeftMenuGroupParents();
        setRightMenuGroupParents();
        updatedCurrentLeftDrawerSelectionIndicators(leftMenuItems.indexOf(matchesMenuItem), NO_CHILD_SELECTED);
        leftSideAdapter = new NavigationDrawerExpandableAdapter(leftMenuListView, leftMenuItems, R.id.leftToggleButton, new LeftMenuButtonListener());
            leftMenuListView.setAdapter(leftSideAdapter);
            leftSideAdapter.notifyDataSetChanged();

        rightSideAdapter = new NavigationDrawerExpandableAdapter(rightMenuListView, rightMenuItems, R.id.rightToggleButton, new RightMenuButtonListener());

        rightMenuListView.setAdapter(rightSideAdapter);
            rightSideAdapter.notifyDataSetChanged();


            // Created here, after the matches item has been shown, since only list-mode items need
            // it. Spinner selections go to spinnerItemSelected.
            navigationAdapter = new CustomArrayAdapter(this, R.layout.dropdown_item, getAbApplication());
            actionBar.setListNavigationCallbacks(navigationAdapter, new ActionBar.OnNavigationListener() {

                @Override
                public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                    return spinnerItemSelected(itemPosition, itemId);
                }
            });
        }

    /**
     * A pending operation is a queued drawer click, kept until the drawer closes.
     */
    private boolean hasPendingMenuOperation() {
        return pendingMenuOperation != null;
    }

    /**
     * Overwrites any operation that has not run yet.
     */
    private void addPendingMenuOperation(Runnable operation) {
        pendingMenuOperation = operation;
    }

    /**
     * Runs the queued drawer click and then clears it. Without the clear, every later drawer close
     * would repeat the click.
     */
    private void performPendingMenuOperation() {
        if (hasPendingMenuOperation()) {
            log.debug("Performing pending menu operation");
            pendingMenuOperation.run();
            pendingMenuOperation = null;
        }
    }

    private void showArticleFilterActivity() {
		startNewsSectionChooserFragment();
	}

	/**
	 * Starts the section chooser with the current selection, or with the preselected sections when
	 * nothing is saved yet. Saving comes back through onNewsSectionSaved.
	 */
	private void startNewsSectionChooserFragment() {
		List<Integer> articleIds = getAbApplication().getSelectedSectionsIdList();		
		if (articleIds.isEmpty()) {
			articleIds.addAll(PropertiesHelper.getPreSelectedArticleSections());
		}
		newsSectionChooserFragment = new NewsSectionChooserFragment();
		newsSectionChooserFragment.setSelectedSectionsId(articleIds);
		
		NavigationItem item = new NavigationItem(getString(R.string.choose_news), ActionBar.NAVIGATION_MODE_STANDARD, newsSectionChooserFragment, NEWS_SECTION_CHOOSER_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		setupNavigation(item);
		
	}
	
	/**
	 * Outside the matches screen, the back stack is cleared and the ids travel as arguments to the
	 * matches fragment.
	 */
	private void displayMatchInfo(int tournamentId, int matchId) {
		// On the matches screen, the fragment shows the match directly with no change of screen.
		if (getCurrentlySelectedFragment() == MATCHES_FRAGMENT) {
			getMatchesFragmentCreateIfNeeded().showMatchInfoFor(tournamentId, matchId);
		} else {
			// The ids go into the arguments bundle that getMatchesFragmentCreateIfNeeded gives
			// every new matches fragment, so putInt has a bundle to write to.
			cleanPopBackStack();
			matches = getMatchesFragmentCreateIfNeeded();  
			matches.getArguments().putInt("leagueId", tournamentId);
			matches.getArguments().putInt("matchId", matchId);
			switchToFragment(matches, MATCHES_FRAGMENT, "Matcher");
		} 

	}
	
	/**
	 * Handles the action bar items. While a dialog is on top, every item is ignored but reported
	 * as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		log.debug("onOptionsItemSelected(%s), id = %d", item.getTitle(), item.getItemId());
		// navigationStack.top is only called when the stack is not empty.
		if (navigationStack.isNotEmpty() && navigationStack.top().isDialog()) {
			log.debug("onOptionsItemSelected: is in dialog mode");
		} else {
			if (item.getItemId() == R.id.action_settings) {
				if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					closeRightDrawer();
				} else {
					openRightDrawer();
				}
			} else if (item.getItemId() == R.id.action_refresh) {
				// Screens without refresh support get no reload, but the click is still passed to
				// the superclass.
				if (topFragmentHasSupportForRefresh()) {
					reloadTopFragment();
				}
				handled = super.onOptionsItemSelected(item);
			} else if(item.getItemId() == R.id.action_current_matches) {	
				matches.toggleOnlyOngoingMatches();
				updateOngoingMatchesMenuItem(matches, currentMatchesMenuItem);
			} else if (item.getItemId() == android.R.id.home) {
				log.debug("home pressed");
				// On a pushed screen, home is handed to the top fragment and reported as not
				// handled.
				if (navigationStack.stackHasMoreThanOneItem()) {
					navigationStack.top().getFragment().homeButtonPressed();
					handled = false;
				} else {
					// On the root screen, home opens or closes the left drawer through the toggle,
					// and falls back to the superclass if the toggle does not handle it.
					if (!drawerToggle.onOptionsItemSelected(ActionbarSherlockHelper.getMenuItem(item))) {
						handled = super.onOptionsItemSelected(item);
					}
				}
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	/**
	 * Shows the whistle icon for the fragment's current filter state. It does nothing if either
	 * argument is null, which is the case before the fragment or menu exists.
	 */
	private static void updateOngoingMatchesMenuItem(MatchesFragment matches, MenuItem currentMatches) {
		if (matches != null && currentMatches != null) {
			boolean showOnlyOngoingMatches = matches.getShowOnlyOngoingMatches();
			currentMatches.setIcon(showOnlyOngoingMatches ? R.drawable.ic_whistle_on : R.drawable.ic_whistle_off);
		}
	}
	
    /**
     * Reloads the fragment at the top of the navigation stack; an empty stack only logs a warning.
     */
    private void reloadTopFragment() {
		
		NavigationItem item = navigationStack.top();
		if (item == null) {
			log.warn("top navigation stack item is null, return");
		} else {
			SportBaseFragment fragment = item.getFragment();
			log.debug("fragment to reload = %s", fragment);
			if (fragment != null) {
				fragment.reload();
			}
		}
	}
		
	/**
	 * Each popBackStack(null, POP_BACK_STACK_INCLUSIVE) request pops the whole stack, and the
	 * requests run later. Setting the stored count to 0 first makes backStackChanged see no drop
	 * when they run, so useNavigation is not called for these pops.
	 */
	private void cleanPopBackStack() {
		log.debug("Cleaning pop back stack!");
		int n = getSupportFragmentManager().getBackStackEntryCount();
		// Queues one whole-stack pop for each entry counted now.
		for (int i = 0 ; i < n ; i++) {
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// Done before the queued pops run, so they are treated as neither a push nor a pop.
		navigationStack.setBackStackCount(0);
	}
	
	/**
	 * Shows the drawer icon for top-level screens; enableHomeButton shows the up arrow for pushed
	 * screens instead.
	 */
	private void enableNavigationDrawer() {
		drawerToggle.setDrawerIndicatorEnabled(true);
	}
	
	private void enableHomeButton() {
		drawerToggle.setDrawerIndicatorEnabled(false);
	}
	
	/**
	 * Turns a screen code into a NavigationItem and shows it. Top-level screens pass false as the
	 * last constructor argument and detail screens pass true. modeInfo is the title for article
	 * and shortcut result screens. A code without a case leaves item null, so only the listed
	 * codes may be passed.
	 */
	private void switchToFragment(SportBaseFragment fragment, int id, String modeInfo) {

		NavigationItem item = null;
		switch (id) {
		case MATCHES_FRAGMENT:
			item = new NavigationItem("Matcher", ActionBar.NAVIGATION_MODE_STANDARD, fragment, id, false);
			break;
		case NEWS_FRAGMENT:
            item = new NavigationItem(newsNavigationItems, currentSpinnerSelection, ActionBar.NAVIGATION_MODE_LIST, fragment, id, false);
			break;
		case TV_FRAGMENT:
			item = new NavigationItem("TV", ActionBar.NAVIGATION_MODE_STANDARD, fragment, id, false);
			break;
		case RESULTS_FRAGMENT:
			item = new NavigationItem("Resultat", ActionBar.NAVIGATION_MODE_STANDARD, fragment, id , false);
			break;
		case RESULT_FRAGMENT:
            // A null title gives the followed-tournaments spinner at currentSpinnerSelection; a
            // title gives a fixed title.
            if (modeInfo == null) {
                item = new NavigationItem(followedTournamentsList, currentSpinnerSelection, ActionBar.NAVIGATION_MODE_LIST, fragment, id , true);
            } else {
                item = new NavigationItem(modeInfo, ActionBar.NAVIGATION_MODE_STANDARD, fragment, id , true);
            }
			break;
		case RESULT_FRAGMENT_FROM_RESULTS:
            item = new NavigationItem(followedTournamentsList, currentSpinnerSelection, ActionBar.NAVIGATION_MODE_STANDARD, fragment, id , true);
			break;
		case MATCH_FRAGMENT:
			item = new NavigationItem("Matchinfo", ActionBar.NAVIGATION_MODE_STANDARD, fragment, id, true);
			break;
		case MATCH_FRAGMENT_FROM_RESULT:
			item = new NavigationItem("Matchinfo", ActionBar.NAVIGATION_MODE_STANDARD, fragment, id, true);
			break;
        case MATCH_FRAGMENT_FROM_RESULTS:
            item = new NavigationItem("Matchinfo", ActionBar.NAVIGATION_MODE_STANDARD, fragment, id, true);
            break;
		case ARTICLE_FRAGMENT:
			item = new NavigationItem(modeInfo, ActionBar.NAVIGATION_MODE_STANDARD, fragment, id, true);
			item.setNoDrawersMode();
			item.setNoOptionsMode();
			break;
		case RELATED_ARTICLES_FRAGMENT:
			item = new NavigationItem("Relaterade artiklar", ActionBar.NAVIGATION_MODE_STANDARD, fragment, id, true);
			item.setNoDrawersMode();
			item.setNoOptionsMode();
			break;
		case INFO_FRAGMENT:
			item = new NavigationItem("Info", ActionBar.NAVIGATION_MODE_STANDARD, fragment, id, true);
			item.setNoDrawersMode();
			item.setNoOptionsMode();
			break;
		case LICENSE_FRAGMENT:
			item = new NavigationItem("Licenser", ActionBar.NAVIGATION_MODE_STANDARD, fragment, id, true);
			item.setNoDrawersMode();
			item.setNoOptionsMode();
			break;
		// Unlisted codes leave item null.
		default:
			break;
		}
		
		setupNavigation(item);
        supportInvalidateOptionsMenu();

	}

	/**
	 * Called after every back-stack change. Pushes need nothing more, because setupNavigation has
	 * already updated navigationStack. Pops are passed to useNavigation with the new count.
	 */
	public void backStackChanged() {
		int newCount = getSupportFragmentManager().getBackStackEntryCount();
		// Counts equal to the stored one, such as after cleanPopBackStack, do nothing besides
		// storing the count.
		if (newCount > navigationStack.getBackStackCount()) {
			log.debug("back stack push");
		} else if (newCount < navigationStack.getBackStackCount()) {
			log.debug("back stack pop");
			useNavigation(newCount);
		}
		navigationStack.setBackStackCount(newCount);
	}
	
	/**
	 * With an empty back stack the default back handling runs. Otherwise the top screen may handle
	 * back itself, and if it does not, the fragment back stack is popped.
	 */
	@Override
	public void onBackPressed() {
		int backstackCount = getSupportFragmentManager().getBackStackEntryCount();
		if (backstackCount == 0) {
			super.onBackPressed();		
		} else {
			NavigationItem item = navigationStack.top();
			// If top fragment handles onBack event, do nothing.
			if (item == null || !item.onBackPressed()) {
				// The pop runs later, and navigationStack catches up in backStackChanged.
				popBackStack();
			}
			// The progress state is cleared on every back press while screens are stacked.
			hideTabBarProgress();
		}
	}

    /**
     * Copies the player and team fields into the argument-based overload.
     */
    public void displayPlayerInfo(TeamPlayer teamPlayer, Team team) {
		int playerId = teamPlayer.getPlayerId();
		int shirtNumber = teamPlayer.getShirtNumber();
		String playerFullName = teamPlayer.getName();
		String teamName = team.getName();
		String external_id = team.getExternalId();
		displayPlayerInfo(playerId, shirtNumber, playerFullName, teamName, external_id);
	}

	/**
	 * Pushes the player info as a dialog item. setupNavigation leaves the screen below visible and
	 * disables home, and onOptionsItemSelected ignores menu items while it is on top.
	 */
	@Override
    public void displayPlayerInfo(int playerId, int shirtNumber, String playerFullName, String teamName, String teamExternalId) {
		Bundle args = new Bundle();
		args.putInt("player.id", playerId);
		args.putInt("player.shirt.number", shirtNumber);
		args.putString("player.fullname", playerFullName);
		args.putString("team.name", teamName);
		args.putString("team.external.id", teamExternalId);
		PlayerInfoDialogFragment frag = new PlayerInfoDialogFragment();
		frag.setArguments(args);
		
		NavigationItem item = new NavigationItem("Spelarinfo", ActionBar.NAVIGATION_MODE_STANDARD, frag, PLAYER_INFO_FRAGMENT, true);
		item.setIsDialog();
		item.setNoOptionsMode();
		setupNavigation(item);
	}


	/**
	 * Shows a NavigationItem. A pushed item is added on top of the hidden current fragment and
	 * recorded on the back stack; a top-level item replaces the container and clears the back
	 * stack. In both cases the action bar mode and title or spinner are set, and the item is
	 * pushed onto navigationStack.
	 */
	private void setupNavigation(NavigationItem item) {
		log.debug("updating navigation with item = %s", item);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (item.isAddToStack()) {
			if (item.isDialog()) {
				actionBar.setHomeButtonEnabled(false);
			}
			if (item.isNoDrawersMode()) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
			if (item.hasAnimations()) {				
				ft.setCustomAnimations(item.getInAnimation(), item.getOutAnimation(), item.getPopInAnimation(), item.getPopOutAnimation());
			} else {
				ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
			}
			// The current top is paused, and hidden unless the new item is a dialog, so a dialog
			// shows over it.
			if (navigationStack.isNotEmpty()) {
				navigationStack.top().getFragment().onFragmentPause();				
				// Only a dialog item leaves the current screen visible.
				if (!item.isDialog()) {
					ft.hide(navigationStack.top().getFragment());					
				}
			}
			// The screen code becomes the fragment tag.
			ft.add(R.id.main, item.getFragment(), Integer.toString(item.getFragmentCode()));
			enableHomeButton();
			log.debug("fragment: adding with animation, fragment = %s", item.getTitle());
		} else {
			enableNavigationDrawer();			
			// A replace removes the fragments in the container, and the back stack is cleared
			// below.
			ft.replace(R.id.main, item.getFragment(), Integer.toString(item.getFragmentCode()));
			log.debug("fragment: replacing without animation");
		}
		
		if (item.isAddToStack()) {
			ft.addToBackStack(item.getTitle());
		} else {
			// A fragment object that is already on the navigation stack is reused here and gets
			// its resume hook at once.
			if (navigationStack.containsFragment(item.getFragmentCode())) {
				item.getFragment().onFragmentResume();
			}
			// The whole-stack pops are queued before this transaction is committed.
			cleanPopBackStack();
		}	
		// commitAllowingStateLoss lets the commit go ahead after the state has been saved. A
		// failed commit is only logged, and the navigation state below is updated anyway.
		try {
			ft.commitAllowingStateLoss();
		} catch (IllegalStateException e) {
			log.error(e, "Failed to commit transaction.");
		}
		// The current code and action bar follow the item before it is pushed onto
		// navigationStack.
		setCurrentlySelectedFragment(item.getFragmentCode());
		setActionBarMode(item.getNavigationMode());
		if (item.getNavigationMode() == ActionBar.NAVIGATION_MODE_STANDARD) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(item.getTitle());				
		} else {
			// List mode needs navigationAdapter, which exists only after
			// setupNavigationAndSpinnerData.
			actionBar.setDisplayShowTitleEnabled(false);
			navigationAdapter.setArray(item.getTitleList()); 
			log.debug("Selecting item in spinner = %s", item.getSelectedTitle());
			actionBar.setSelectedNavigationItem(item.getSelectedTitle());
		}
		// Pushed last, so navigationStack.top() above still meant the previous screen.
		navigationStack.push(item);
	}

	private void setActionBarMode(int mode) {
		log.debug("Setting action bar mode = %d", mode);
		actionBar.setNavigationMode(mode);
	}
	
	/**
	 * Called after the fragment back stack shrank to newCount. It drops the top NavigationItem,
	 * and also everything above the first one when the back stack is empty. If at least two items
	 * were on the stack it removes the old fragment, and then it restores the action bar, drawers
	 * and menu for the new top.
	 */
	private void useNavigation(int newCount) {
		// Measured before the pop. For example, [Matches, Match] with back pressed gives newCount
		// 0: Match is popped, Matches stays, and since there were two items the Match fragment is
		// removed.
		boolean moreThanOne = navigationStack.stackHasMoreThanOneItem();
		NavigationItem oldItem = navigationStack.pop();
		// With an empty back stack, only the first item is kept.
		if (newCount == 0) {
			navigationStack.popOfToFirst();
		}
		NavigationItem item = navigationStack.top();
		// If nothing is left, the popped item itself stays current.
		if (item == null) {
			item = oldItem;
		}
		// A lone item's fragment stays in place; only the action bar state below is refreshed.
		if (moreThanOne) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			
			if (!item.isDialog()) {
				actionBar.setHomeButtonEnabled(true);
			}
			
			if (!item.isNoDrawersMode()) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
			if (item.hasAnimations()) {				
				ft.setCustomAnimations(item.getInAnimation(), item.getOutAnimation(), item.getPopInAnimation(), item.getPopOutAnimation());
			} else {
				ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
			}			
			
			log.debug("fragment: removing with animation, fragment = %s", oldItem.getTitle());
			ft.remove(oldItem.getFragment());	
			// Clearing result keeps reloadResultFragment from working on the removed fragment.
			if (oldItem.getFragment() instanceof ResultMasterFragment) {
				log.debug("fragment: nulling 'result'");
				result = null;
			}

			if (oldItem.getFragment() != null)  {
				oldItem.getFragment().onFragmentPause();
			}
			try {
				ft.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				log.error(e, "Failed to commit transaction.");
			}
		}
		
		log.debug("updating navigation with item = %s", item);
		// Pushed screens show the up arrow, top-level screens the drawer icon.
		if (item.isAddToStack()) {
			enableHomeButton();
		} else {
			enableNavigationDrawer();
		}			
		// Menu items hidden earlier come back only when the new top allows a menu.
		if (!item.isNoOptionsMode()) {
			unhideMenuItems();			
		}
		setCurrentlySelectedFragment(item.getFragmentCode());
		setActionBarMode(item.getNavigationMode());
		if (item.getNavigationMode() == ActionBar.NAVIGATION_MODE_STANDARD) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(item.getTitle());
		} else {
			actionBar.setDisplayShowTitleEnabled(false);
			// The spinner array is restored without selecting an entry, unlike setupNavigation.
			navigationAdapter.setArray(item.getTitleList());
		}
		if (item.getFragment() != null) {
			item.getFragment().onFragmentResume();
		}
	}
	

	/**
	 * Lets a fragment set the action bar without a new NavigationItem. In list mode the title
	 * argument is not used, so null is accepted.
	 */
	public void setActionBarForFragment(int navigationMode, String title) {		
		setActionBarMode(navigationMode);
		if (navigationMode == ActionBar.NAVIGATION_MODE_STANDARD) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(title);
		} else if (navigationMode == ActionBar.NAVIGATION_MODE_LIST) {
			actionBar.setDisplayShowTitleEnabled(false);
		}
	}
	
	/**
	 * Runs again after each supportInvalidateOptionsMenu. A screen in no-options mode hides the
	 * whole inflated menu; otherwise the ids from hiddenMenuItemsIds are hidden, refresh is hidden
	 * where unsupported, and the current-matches button is shown only when the matches fragment
	 * asks for it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		log.debug("onCreateOptionsMenu");
		getSupportMenuInflater().inflate(R.menu.menu, menu);
        // No-options mode overrides hiddenMenuItemsIds and the refresh and current-matches rules.
        if (navigationStack.isNotEmpty() && navigationStack.top().isNoOptionsMode()) {
			int n = menu.size();
			for (int i = 0 ; i < n ; i++) {
				menu.getItem(i).setVisible(false);
			}
		} else {
			// Each listed id must exist in the menu resource, since findItem's result is used with
			// no null check.
			for (Integer integer : hiddenMenuItemsIds) {
				int id = integer.intValue();
                MenuItem menuItem = menu.findItem(id);
				menuItem.setVisible(false);
			}
            if (!topFragmentHasSupportForRefresh()) {
                menu.findItem(R.id.action_refresh).setVisible(false);
            }
            // The reference is kept so the toggle in onOptionsItemSelected can change its icon.
            currentMatchesMenuItem = menu.findItem(R.id.action_current_matches);
            if (!shouldShowCurrentMatchesMenuItem()) {
                currentMatchesMenuItem.setVisible(false);
            }
            updateOngoingMatchesMenuItem(matches, currentMatchesMenuItem);
        }
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Screen codes whose fragment supports reload through the refresh button.
	 */
	private boolean topFragmentHasSupportForRefresh() {
		return getCurrentlySelectedFragment() == MATCH_FRAGMENT || 
					getCurrentlySelectedFragment() == RESULT_FRAGMENT ||
					getCurrentlySelectedFragment() == NEWS_FRAGMENT ||
					getCurrentlySelectedFragment() == MATCHES_FRAGMENT ||
					getCurrentlySelectedFragment() == TV_FRAGMENT ||
					getCurrentlySelectedFragment() == TEAM_FRAGMENT ||
					getCurrentlySelectedFragment() == BLOGS_FRAGMENT ||
					getCurrentlySelectedFragment() == MATCH_FRAGMENT_FROM_RESULT ||
                    getCurrentlySelectedFragment() == MATCH_FRAGMENT_FROM_RESULTS;
	}
	
	/**
	 * Besides the code, the top fragment's class is checked, because several screens can share a
	 * code.
	 */
	private boolean shouldShowCurrentMatchesMenuItem() {
		boolean result = false;
		if (getCurrentlySelectedFragment() == MATCHES_FRAGMENT && !navigationStack.isEmpty()) {
			if (navigationStack.top().getFragment() instanceof MatchesFragment) {
				MatchesFragment matchesFragment = (MatchesFragment) navigationStack.top().getFragment();
				result = matchesFragment.shouldShowOngoingButton();
			}
		}
		return result;
	}

	/**
	 * Starts the statistics framework with the ids from string resources.
	 */
	private void setupStatisticsFramework() {
		MobileTaggingFramework.createInstance(getApplicationContext(), getString(R.string.cpid), getString(R.string.app_identifier));
	}



	/**
	 * On a team screen, switches to the followed-teams spinner and selects the last entry of the
	 * refreshed list; for example, 3 followed teams select index 2. Nothing is selected when the
	 * list is empty.
	 */
	private void updateTeamFragmentSpinner(FollowedTeamsProperties.TeamAddedEvent event) {
	    
	    if (currentlySelectedFragment == TEAM_FRAGMENT) {
	        setActionBarForFragment(ActionBar.NAVIGATION_MODE_LIST, null);
	        if (!followedTeamsList.isEmpty()) {
	            // Relies on updateTeamSubMenu having run first, as it does in the TeamAddedEvent
	            // handler.
	            int newSelected = followedTeamsList.size() - 1;
	            setupFollowedTeamsSpinnerListAndSelect(newSelected);
	            setDrawerSelectionForMenuItem(teamMenuItem, newSelected);
	            
	        }
	    }
	}
	
	   /**
	    * On a team screen, goes back to a plain title made from the removed team's entry in the
	    * team map, which is keyed by the team id string.
	    */
	   private void updateTeamFragmentSpinner(FollowedTeamsProperties.TeamRemovedEvent event) {
	        if (currentlySelectedFragment == TEAM_FRAGMENT) {
	            Map<String, FollowedTeam> teamMap = getTeamMap();
	            FollowedTeam team = teamMap.get(event.getId());
	            setActionBarForFragment(ActionBar.NAVIGATION_MODE_STANDARD, team.getTitleString());
	        }
	    }


	/**
	 * Refills the followed teams from the stored ids and rebuilds the drawer children from them.
	 */
	private void updateTeamSubMenu() {
		setupFollowedTeamChoosen(new FollowedTeamsProperties(this, getSportProperties()).getTeamIds());
		setLeftMenuChildItems();
	}


	/**
	 * When the whole followed set changes, the team spinner starts again at its first entry.
	 */
	private void updateTeamFragmentSpinner() {
		if (getCurrentlySelectedFragment() == TEAM_FRAGMENT) {
			setupFollowedTeamsSpinnerListAndSelect(0);				
		}
	}
	
    /**
     * Points the spinner at the followed teams and selects newSelected, but only when the list is
     * not empty.
     */
    private void setupFollowedTeamsSpinnerListAndSelect(int newSelected) {
        navigationAdapter.setArray(followedTeamsList);
		currentSpinnerSelection = 0;
		if (!followedTeamsList.isEmpty()) {
		    actionBar.setSelectedNavigationItem(newSelected);				
		}
    }

	/**
	 * Refills the followed tournaments from the stored ids and rebuilds the drawer children from
	 * them.
	 */
	private void updateTournamentSubMenu() {
		setupFollowedTournamentChoosen(new FollowedTournamentsProperties(this, getSportProperties()).getTournamentIds());
		setLeftMenuChildItems();
	}

	/**
	 * On the result screen, the spinner is pointed at the new tournament list and reset to the
	 * first entry.
	 */
	private void updateTournamentFragmentSpinner() {
		if (getCurrentlySelectedFragment() == RESULT_FRAGMENT) {
			navigationAdapter.setArray(followedTournamentsList);
			currentSpinnerSelection = 0;
			if (!followedTournamentsList.isEmpty()) {
				actionBar.setSelectedNavigationItem(currentSpinnerSelection);				
			}
		}
	}
	
	/**
	 * Results from LoginRequiredActivity open the login dialog only on RESULT_OK. Code 654 from
	 * the start overlay opens the team hint whatever its result. Any other code goes to the
	 * superclass.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		if (requestCode == LOGIN_REQUIRED_FOR_SILLY_CODE || requestCode == LOGIN_REQUIRED_FOR_LOCKED_TOPIC_CODE) {
			if (resultCode == RESULT_OK) {
                // The dialog is posted so it opens after the current callback has returned.
                letCurrentCallbackChainFinishAndThenInvoke(new Runnable() {
                    @Override
					public void run() {
                        showLoginFragment(requestCode);
					}
                });
			}
		} else if (requestCode == 654) {
			// The result of the start overlay launched in showInstructionsIfNotDone.
			showTeamItemMenu();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}

	/**
	 * Keeps a single matches fragment. It starts with an empty bundle, so callers can add
	 * arguments through getArguments.
	 */
	private MatchesFragment getMatchesFragmentCreateIfNeeded() {
		if (matches == null) {			
			matches = new MatchesFragment();
			matches.setArguments(new Bundle());
		}
		return matches;
	}
	

	
	private void createAndSwithToMatchesFragment() {
	    switchToFragment(getMatchesFragmentCreateIfNeeded(), MATCHES_FRAGMENT, "Matcher");
	}
	
	/**
	 * Creates a new fragment each time and stores it in result, which reloadResultFragment uses
	 * and useNavigation clears when that screen is removed.
	 */
	private ResultMasterFragment getResultMasterFragment() {
		result = new ResultMasterFragment();
		log.debug("fragment: creating new ResultMasterFragment");
		return result;
	}
	
	/**
	 * On the result screen the existing fragment only switches tournament; elsewhere a new result
	 * screen with the tournament spinner is opened at the given index.
	 */
	private void loadResultFragmentOrSection(int number) {
		if (getCurrentlySelectedFragment() == RESULT_FRAGMENT) {
			reloadResultFragment(number);
		} else {
			ResultMasterFragment frag = getResultMasterFragment();
			Bundle args = new Bundle();
			
			Tournament tournament = followedTournamentsList.get(number);
			
			args.putSerializable("tournament", tournament);
			frag.setArguments(args);
			
			switchToFragment(frag, RESULT_FRAGMENT, null);
		}
	}
	
	/**
	 * Always opens a new result fragment for the followed tournament at the given index.
	 */
	private void loadResultFragment(int number) {
		ResultMasterFragment frag = getResultMasterFragment();
		Bundle args = new Bundle();
		
		Tournament tournament = followedTournamentsList.get(number);
		args.putSerializable("tournament", tournament);
		frag.setArguments(args);
		switchToFragment(frag, RESULT_FRAGMENT, null);
	}

    /**
     * Used by the tournament children in the left drawer. It works like showTeamFragment: on the
     * result spinner it just changes the selection, otherwise it puts the results list, with
     * silent loading, beneath the pushed result screen.
     */
    private void showResultFragment(int number) {
        if (getCurrentlySelectedFragment() == RESULT_FRAGMENT && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {			
            actionBar.setSelectedNavigationItem(number);
        } else {
            if (getCurrentlySelectedFragment() != RESULTS_FRAGMENT) {
                cleanPopBackStack();
                showResultsFragmentSilientLoading();
            }
            loadResultFragment(number);
        }
    }
	
	/**
	 * position indexes newsNavigationItems. On the news screen, the section is loaded and the
	 * spinner follows. Elsewhere the news fragment is shown with that section as its default.
	 */
	private void loadNewsFragmentOrSection(int position) {
		ArticleInfo articleInfo = newsNavigationItems.get(position);
		if (getCurrentlySelectedFragment() == NEWS_FRAGMENT) {	
			news.loadSectionListFromUrl(articleInfo.getSectionUrl());
			if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
				actionBar.setSelectedNavigationItem(position);
			}
		} else {
			// Leaving an article clears the back stack and drops the old news fragment, so a new
			// one is created.
			if (getCurrentlySelectedFragment() == ARTICLE_FRAGMENT) {
				cleanPopBackStack();
				news = null;
			}			
			if (news == null) {
				news = new NewsSectionFragment();	
				news.setDefaultSectionUrl(articleInfo.getSectionUrl());
			} else {
				// A reused news fragment gets the new default section and reloads.
				news.setDefaultSectionUrl(articleInfo.getSectionUrl());
				news.reload();															
			}
			switchToFragment(news, NEWS_FRAGMENT, "Alla nyheter");
		}
	}
	
	
	/**
	 * Reads the default user agent from a WebView, which must be created on the UI thread, and
	 * uses it for later URL connections.
	 */
	private void setupUserAgent() {
		String userAgent = new WebView(this).getSettings().getUserAgentString();
		URLConnectionHelper.setUserAgent(userAgent);
		log.debug("Setting user agent to %s", userAgent);
	}

	/**
	 * Refills followedTeamsList in place, keeping the order of the stored ids and skipping ids not
	 * found in the team map. A null id list leaves it empty.
	 */
	private void setupFollowedTeamChoosen(List<String> followedTeams) {
		followedTeamsList.clear();
		if (followedTeams != null) {
			for (String teamId : followedTeams) {
				FollowedTeam team = getTeamMap().get(teamId);
				if (team != null) {
					followedTeamsList.add(team);
				}
			}
		}
	}
	
	/**
	 * SparseArray.get returns null for an unknown id.
	 */
	private Tournament getTournament(int id) {
	    return getTournamentMap().get(id);
	}

	/**
	 * Refills followedTournamentsList in place, keeping the stored order and skipping ids that are
	 * not in the current tournament list.
	 */
	private void setupFollowedTournamentChoosen(List<Integer> followedTournaments) {
		followedTournamentsList.clear();
		if (followedTournaments != null) {
			for (int id : followedTournaments) {
			    Tournament tournament = getTournament(id);
			    if (tournament != null) {
			        followedTournamentsList.add(tournament);
			    }
			}
		}
	}



    /**
     * Built on first use from the current tournament list, and rebuilt after the cache is cleared.
     */
    private SparseArray<Tournament> getTournamentMap() {
        if (tournamentMap == null) {
			tournamentMap = createTournamentMap();
		}
		return tournamentMap;
	}

    /**
     * Keyed by tournament id; if an id appears twice, the later tournament replaces the earlier
     * one.
     */
    private SparseArray<Tournament> createTournamentMap() {
        SparseArray<Tournament> result = new SparseArray<Tournament>();
        for (Tournament tournament : getCurrentTournamentList()) {
            result.put(tournament.getId(), tournament);
		}
		return result;
	}

	/**
	 * Built on first use and rebuilt after the cache is cleared.
	 */
	private Map<String, FollowedTeam> getTeamMap() {
		if (teamMap == null) {
			teamMap = createTeamMap();
		}
		return teamMap;
	}

    /**
     * Keyed by the team id as a decimal string, as the followed-team ids are stored. A team in
     * several tournaments keeps the entry from the last one; for example, team 12 in A and then B
     * maps to B's entry.
     */
    private Map<String, FollowedTeam> createTeamMap() {
        Map<String, FollowedTeam> map = new HashMap<String, FollowedTeam>();
        for (Tournament tournament : getCurrentTournamentList()) {
            for (Team team : tournament.getTeams()) {
				FollowedTeam ft = FollowedTeam.createFollowedTeamFromTeam(tournament, team, false, getSportProperties());
				// Entries start as not followed.
				map.put(Integer.toString(team.getId()), ft);
			}
		}
		return map;
	}

    /**
     * Has no MainThread suffix, so it only clears the caches and counts down the tournament half
     * of initializeLatch.
     */
    public void onEvent(TournamentListReadEvent event) {
        log.debug("Tournament list read. Invalidating tournament list based maps");
        teamMap = null;
        tournamentMap = null;
        initializeLatch.countDown();
    }

    /**
     * Opens topic settings for the event's team.
     */
    public void onEventMainThread(TeamTopicNotificationConfigurationFragment.ShowTeamTopicConfigurationEvent event) {
        showTeamTopicConfigurationFragment(event.getTeam());
        // The sticky event is removed, so registering again on the next onResume does not deliver
        // it a second time.
        getEventBus().removeStickyEvent(event);
    }

    /**
     * Opening a locked topic requires login first.
     */
    public void onEventMainThread(LockedTopicClickEvent event) {
		log.debug("locked topic clicked");
		showNotLoggedInLockedTopicMessage();
    }

    /**
     * Adding and removing a team both rebuild the team children and then adjust an open team
     * screen.
     */
    public void onEventMainThread(FollowedTeamsProperties.TeamAddedEvent event) {
		updateTeamSubMenu();
		updateTeamFragmentSpinner(event);		
	}

	public void onEventMainThread(FollowedTeamsProperties.TeamRemovedEvent event) {
	    updateTeamSubMenu();
	    updateTeamFragmentSpinner(event);       
    }

	/**
	 * A full replacement of the followed teams resets an open team screen to the first team.
	 */
	public void onEventMainThread(FollowedTeamsProperties.TeamsSetEvent event) {
		updateTeamSubMenu();
		updateTeamFragmentSpinner();		
	}

    /**
     * Tournament changes rebuild the result children; the set event also resets the result
     * spinner.
     */
    public void onEventMainThread(FollowedTournamentsProperties.TournamentAddedEvent event) {
    	updateTournamentSubMenu();
    }

	public void onEventMainThread(FollowedTournamentsProperties.TournamentsSetEvent event) {
		updateTournamentSubMenu();
		updateTournamentFragmentSpinner();
	}

    /**
     * Pushes the topic settings screen with the team's name as its title.
     */
    private void showTeamTopicConfigurationFragment(Team team) {
        TeamTopicNotificationConfigurationFragment frag = new TeamTopicNotificationConfigurationFragment();
        NavigationItem item = new NavigationItem(team.getName(), ActionBar.NAVIGATION_MODE_STANDARD, frag, TEAMS_TO_FOLLOW_FRAGMENT, true);
        item.setNoDrawersMode();
        item.setNoOptionsMode();
        setupNavigation(item);
    }

	/**
	 * Asks for the tournament list at the configured URL and turns a null result into an empty,
	 * unmodifiable list.
	 */
	private List<Tournament> getTournamentList() {
        List<Tournament> result = getTournamentListForSport(PropertiesHelper.getTournamentsUrl());
        if (result == null) {
			result = Collections.emptyList();
		}
		return result;
	}

	/**
	 * Only clears the caches; they are rebuilt from the current list on the next access.
	 */
	private void invalidateCachedTournamentData() {
		log.debug("invalidate cached tournament data");
		tournamentMap = null;
		teamMap = null;
	}

	/**
	 * Drops the fragment references held in fields before the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		news = null;
		newsArticle = null;
		relatedArticles = null;
		matches = null;
		match = null;
		results = null;
		teams = null;
		result = null;
		tv = null;
		aboutFragment = null;
		super.onDestroy();
	}

    @Override
	public void onMatchSelected(Tournament tournament, MatchBasicInfo match) {
		showMatchForId(tournament, match);
	}
	
	/**
	 * Stores the new match screen in match and passes the match and its tournament as arguments.
	 */
	private void showMatchForId(Tournament tournament, MatchBasicInfo matchInfo) {
		log.debug("showing matchId = %d for tournamentId = %d", matchInfo.getId(), tournament.getId());

        match = new MatchMasterFragment();

        Bundle args = new Bundle();
		args.putSerializable("matchInfoKey", matchInfo);
		args.putSerializable("league", tournament);
		match.setArguments(args);

		switchToFragment(match, MATCH_FRAGMENT, "Matchinfo");
	}


	/**
	 * Blog links open in the app as a pushed web screen.
	 */
	public void onEventMainThread(NewsArticlePresenter.LoadBloggArticleEvent event) {
		BaseArticleInfo articleInfo = event.getArticleInfo();
		setupNavigation(createBloggNavigationItem(articleInfo.getTitle(), articleInfo.getLinkUrl()));
	}

    /**
     * Live-puff links open outside the app, in whatever activity handles the URL.
     * FLAG_ACTIVITY_NEW_TASK starts it in its own task.
     */
    public void onEventMainThread(NewsArticlePresenter.LoadLivePuffArticleEvent event) {
		BaseArticleInfo articleInfo = event.getArticleInfo();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(articleInfo.getLinkUrl()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);


	}

	/**
	 * Builds, without showing it, a pushed blog item whose URL goes in the fragment arguments.
	 */
	private NavigationItem createBloggNavigationItem(String title, String url) {
		BloggFragment blogg = new BloggFragment();
		Bundle args = new Bundle();

		args.putString("webviewBloggUrl", url);
		blogg.setArguments(args);
		NavigationItem item = new NavigationItem(title, ActionBar.NAVIGATION_MODE_STANDARD, blogg, BLOGS_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		return item;
	}

	/**
	 * Opens a TV list for the article's section as a pushed screen.
	 */
	public void onEventMainThread(NewsArticlePresenter.LoadArticleListEvent event) {
		ArticleInfo articleInfo = event.getArticleInfo();
		TvListFragment tvList = new TvListFragment();
		tvList.setDefaultSectionUrl(articleInfo.getSectionUrl());
		NavigationItem item = new NavigationItem(articleInfo.getTitle(), ActionBar.NAVIGATION_MODE_STANDARD, tvList, TV_HIGHLIGHT_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		setupNavigation(item);
	}

	/**
	 * Opens an article with its id, URL and statistics category. The title depends on where the
	 * user came from: a team screen gives the team-news title, related articles gives that list's
	 * title, and other screens give the article title.
	 */
	public void onEventMainThread(NewsArticlePresenter.LoadArticleEvent event) {
		BaseArticleInfo articleInfo = event.getArticleInfo();
		newsArticle = new NewsArticleFragment();

		Bundle args = new Bundle();
		args.putInt("articleId", articleInfo.getId());
		args.putString("articleUrl", articleInfo.getUrl());
		args.putString("categoryForStatistics", event.getCategoryPrefix());
		newsArticle.setArguments(args);

        // The static field is read directly, without the logging getter.
        if (currentlySelectedFragment == NEWS_FRAGMENT) {
			switchToFragment(newsArticle, ARTICLE_FRAGMENT, articleInfo.getTitle());
		} else if (currentlySelectedFragment == TEAM_FRAGMENT) {
			switchToFragment(newsArticle, ARTICLE_FRAGMENT, getString(R.string.team_news));
		} else if (currentlySelectedFragment == RELATED_ARTICLES_FRAGMENT) {
			switchToFragment(newsArticle, ARTICLE_FRAGMENT, "Relaterade artiklar");
		} else {
			switchToFragment(newsArticle, ARTICLE_FRAGMENT, articleInfo.getTitle());
		}
	}

    /**
     * Shows the live-puff article through a presenter with the "livePuff" statistics category.
     */
    public void onEventMainThread(DisplayLivePuffEvent event) {
		NewsArticlePresenter articlePresenter = new NewsArticlePresenter(getBaseContext(), "livePuff");
		articlePresenter.showArticleItem(event.getLivePuffArticleInfo().getArticleInfo());
	}

	/**
	 * Pushes a new related-articles list.
	 */
	@Override
	public void onRelatedNewsArticledSelected() {
		relatedArticles = new RelatedNewsSectionFragment();
		switchToFragment(relatedArticles, RELATED_ARTICLES_FRAGMENT, "Relaterade artiklar");
	}

	/**
	 * Tournament id 0 opens the followed-tournament editor. Otherwise the tournament's index among
	 * the followed ones decides between a result screen with the spinner and one with a fixed
	 * title.
	 */
	@Override
	public void onResultSelected(final FollowedTournament tournament) {
		// Id 0 does not belong to any real tournament.
		if (tournament.getId() == 0) { 
			startFollowedTournamentsSelection();
		} else {
			log.debug("tournament selected = %s", tournament);
			String title = tournament.getName();
            currentSpinnerSelection = getSelectedIndex(followedTournamentsList, tournament.getId());
			log.debug("onResultSelected: selected index = %d", currentSpinnerSelection);
            // A tournament that is not followed has no spinner entry, so it gets a fixed title and
            // is loaded directly into the new fragment.
            if (currentSpinnerSelection == -1) {
				switchToFragment(getResultMasterFragment(), RESULT_FRAGMENT, title);
				reloadResultFragment(tournament);
				setResultDrawerSelection();
			} else {
				loadResultFragmentOrSection(currentSpinnerSelection);
			}
		}
	}
	
	/**
	 * Changes the current team fragment to the followed team at the given index and reloads it.
	 * The new Exception only supplies a stack trace for the log.
	 */
	private void reloadTeamFragment(int number) {
	    if (teamFragment == null) {
	        log.warn(new Exception(), "result is null at this call, returning");
	    } else {
	        FollowedTeam team = followedTeamsList.get(number);
	        teamFragment.setTeamData(team.getTeam());
	        teamFragment.loadTeamInfoFromBackend();
	    }
	}
	

	/**
	 * Points the current result fragment at the followed tournament at the given index and reloads
	 * it; a null fragment only logs.
	 */
	private void reloadResultFragment(int number) {
		if (result == null) {
			log.warn(new Exception(), "result is null at this call, returning");
		} else {
			result.setTournament(followedTournamentsList.get(number));
			loadResultView();
		}
	}

	/**
	 * Same as the index version, but with the tournament taken from the argument.
	 */
	private void reloadResultFragment(FollowedTournament tournament) {
		if (result == null) {
			log.warn(new Exception(), "result is null at this call, returning");
		} else {
			result.setTournament(tournament.getTournament());
			loadResultView();
		}
	}

	private void loadResultView() {
		result.loadTournamentInfoFromBackend();
	}
	
	/**
	 * Linear search by id; -1 when no tournament in the list has it.
	 */
	private int getSelectedIndex(List<Tournament> list, int id) {
        int n = list.size();
        for (int i = 0; i < n; i++) {
            if (id == list.get(i).getId()) {
                return i;
            }
        }
		return -1;
	}

	/**
	 * Opens a match from a result schedule. The match screen code depends on whether the schedule
	 * came from the results list.
	 */
	@Override
	public void onMatchSelectedFromSchedule(Tournament tournament, MatchBasicInfo match, boolean invokedFromShortcut) {
		log.debug("currentSelectedFragment = %d", getCurrentlySelectedFragment());
		int goingToFragment = MATCH_FRAGMENT_FROM_RESULT;
		// A schedule opened from the results list gets the code that belongs to it, so refresh
		// support and back handling match that path.
		if (getCurrentlySelectedFragment() == RESULT_FRAGMENT_FROM_RESULTS) {
		    goingToFragment = MATCH_FRAGMENT_FROM_RESULTS;
		}
		MatchMasterFragment selectedMatch = new MatchMasterFragment();	
        Bundle 	args = new Bundle();
		args.putSerializable("matchInfoKey", match);
		args.putBoolean("invokedFromResult", true);
		args.putSerializable("league", tournament);
		args.putSerializable("matchInfoKey", match);
		selectedMatch.setArguments(args);	
		// From a shortcut the match is pushed without drawers or menu; otherwise switchToFragment
		// builds the usual match item.
		if (invokedFromShortcut) {
	           NavigationItem item = new NavigationItem("Matchinfo", ActionBar.NAVIGATION_MODE_STANDARD, selectedMatch, MATCH_FRAGMENT_FROM_RESULT, true);
	            item.setNoDrawersMode();
	            item.setNoOptionsMode();
	            setupNavigation(item);
		} else {
		    switchToFragment(selectedMatch, goingToFragment, null);
		}
		// Both paths end with the same standard-mode title.
		setActionBarForFragment(ActionBar.NAVIGATION_MODE_STANDARD,"Matchinfo");


	}
	
    /**
     * Rebuilds the left drawer's groups. Their order sets the group positions that drawer clicks
     * and indexOf lookups use, and the silly-season group is added last, only while that season is
     * active.
     */
    private void setLeftMenuGroupParents() {

        newsMenuItem = new SideMenuItem("Nyheter", createNewsMenuItems(), new Runnable() {
            @Override
            public void run() { showNewsFragment();}});
        matchesMenuItem = new SideMenuItem("Matcher", new Runnable() {

            @Override
            public void run() {showMatchesFragment();}});

        resultsMenuItem = new SideMenuItem("Resultat", createResultMenuItems(), new Runnable() {

            @Override
            public void run() {showResultsFragment();}});

        teamMenuItem = new SideMenuItem("Lag", createTeamMenuItems(), new Runnable() {

            @Override
            public void run() {showTeamsFragment();}});
        
        SideMenuItem tvMenuItem = new SideMenuItem("TV", new Runnable() {

            @Override
            public void run() {showTvFragment();}});
        
        SideMenuItem bloggarMenuItem = new SideMenuItem("Bloggar", new Runnable() {

            @Override
            public void run() {showBlogsFragment();}});

        // Cleared and refilled in place, so the adapter keeps working with the same list object.
        leftMenuItems.clear();
        leftMenuItems.add(newsMenuItem);
        leftMenuItems.add(matchesMenuItem);
        leftMenuItems.add(resultsMenuItem);
        leftMenuItems.add(teamMenuItem);
        leftMenuItems.add(tvMenuItem);
        leftMenuItems.add(bloggarMenuItem);

        // The silly-season group exists only while the properties mark the season active.
        if (PropertiesHelper.isSillySeasonActive()) {
            sillySeasonMenuItem = new SideMenuItem("Silly Season", createSillySeasonMenuItems(), new Runnable() {
                @Override
                public void run() {
                    showSillySeasonFragment();
                }
            });
            sillySeasonMenuItem.setBannerResourceId(R.drawable.menu_banner_beta);
            leftMenuItems.add(sillySeasonMenuItem);
        }
	}

    /**
     * One child per silly-season blog, each opening that blog's section. The list is empty when
     * the season is not active.
     */
    private List<SideMenuItem> createSillySeasonMenuItems() {
        List<SideMenuItem> result;
        if (!PropertiesHelper.isSillySeasonActive()) {
            result = Collections.emptyList();
        } else {
            result = new ArrayList<SideMenuItem>();
            for (final ArticleInfo item : PropertiesHelper.getSillyBloggsArticleInfos()) {
                SideMenuItem sideMenuItem = new SideMenuItem(item.getTitle(), new Runnable() {
                    @Override
                    public void run() {
                        showSillySeasonSectionFragment(item);
                    }
                });
                result.add(sideMenuItem);
            }
        }
        return result;
    }

    /**
     * Rebuilt whenever the login state changes. The last item is "Logga ut" or "Logga in" to match
     * the current state, and the silly-season notification item shows a padlock while logged out.
     */
    private void setRightMenuGroupParents() {

		SideMenuItem settingMenuItem = new SideMenuItem("Inställningar", createSettingsMenuItems(), new Runnable() {
			
			@Override
			public void run() { startFollowedTournamentsSelection(); } });

        SideMenuItem notificationsMenuItem = new SideMenuItem(getString(R.string.push_notifications), new Runnable() {

			@Override
			public void run() {startTopicsSelection();}});
		
		sillySeasonPushMenuItem = new SideMenuItem("Silly Season-notiser", new Runnable() {

			@Override
			public void run() {handleSillySeasonMenuItemSelection();}});

        
		SideMenuItem infoMenuItem = new SideMenuItem("Info", new Runnable() {
			
			@Override
			public void run() { showAppInfo(); } });
		
        
		SideMenuItem tipsaMenuItem = new SideMenuItem("Tipsa", new Runnable() {
			
			@Override
			public void run() { startRecommendActivity(); } });
		
        
		SideMenuItem feedbackMenuItem = new SideMenuItem("Feedback", new Runnable() {
			
			@Override
			public void run() { startFeedbackActivity(); } });
		
        
		rightMenuItems.clear();
        rightMenuItems.add(settingMenuItem);
        rightMenuItems.add(notificationsMenuItem);
		rightMenuItems.add(sillySeasonPushMenuItem);
		rightMenuItems.add(infoMenuItem);
        rightMenuItems.add(tipsaMenuItem);
        rightMenuItems.add(feedbackMenuItem);


		Runnable loginLogoutRunnable = new Runnable() {
			
			@Override
			public void run() { spidLoginLogout(); } };
			
		// The login item and the padlock both follow SpidPreferences.
		if (isLoggedIn()) {
			log.debug("updating right menu, logged in");					
			sillySeasonPushMenuItem.clearMenuIcon();
			logInOutMenuItem = new SideMenuItem("Logga ut", loginLogoutRunnable );
        } else {
			log.debug("updating right menu, logged out");					
			sillySeasonPushMenuItem.setMenuIconResourceId(R.drawable.padlock);
			logInOutMenuItem = new SideMenuItem("Logga in", loginLogoutRunnable );
    	}

		// Always appended last, after the six fixed items.
		rightMenuItems.add(logInOutMenuItem);


	}

	/**
	 * A fixed-size list from Arrays.asList, because these children never change.
	 */
	private List<SideMenuItem> createSettingsMenuItems() {
		return Arrays.asList(
                new SideMenuItem(getString(R.string.followed_tournaments), new Runnable() {
					@Override
					public void run() { startFollowedTournamentsSelection(); } }),
                new SideMenuItem(getString(R.string.followed_teams), new Runnable() {
					@Override
					public void run() { startFollowedTeamsSelection(); } }),
                new SideMenuItem("Filtrera nyhetssektioner", new Runnable() {
					@Override
					public void run() { showArticleFilterActivity(); } }));
    }
	
	/**
	 * One child per selected news section.
	 */
	private List<SideMenuItem> createNewsMenuItems() {
	    List<SideMenuItem> result = new ArrayList<SideMenuItem>();
	    for (final ArticleInfo articleInfo : newsNavigationItems) {
	        SideMenuItem item = new SideMenuItem(articleInfo.getTitleString(), new Runnable() {

				@Override
				public void run() {
					// The index is looked up when clicked, so it follows the current list.
					int index = newsNavigationItems.indexOf(articleInfo);
					loadNewsFragmentOrSection(index);
				}
			});
	        result.add(item);
	    }
	    return result;
	}

	/**
	 * An empty followed list gives a single add entry. Otherwise each child opens the result
	 * screen for its own index.
	 */
	private List<SideMenuItem> createResultMenuItems() {
	    List<SideMenuItem> result = new ArrayList<SideMenuItem>();
	    if (followedTournamentsList.isEmpty()) {
	        result.add(new SideMenuItem(getString(R.string.followed_tournaments_add_button), new Runnable() {

				@Override
				public void run() {
					startFollowedTournamentsSelection();}}));
	    } else {
            int n = followedTournamentsList.size();
            for (int i = 0; i < n; i++) {
	            final Tournament ft = followedTournamentsList.get(i);
                // Copied into a final local so each runnable keeps its own index and not the loop
                // variable.
                final int index = i;
	            SideMenuItem item = new SideMenuItem(ft.getTitleString(), new Runnable() {

					@Override
					public void run() { showResultFragment(index); }
				});
	            result.add(item);
	        }
	    }
	    return result;
	}
	
    /**
     * Same as createResultMenuItems, for the followed teams.
     */
    private List<SideMenuItem> createTeamMenuItems() {
        List<SideMenuItem> result = new ArrayList<SideMenuItem>();
        if (followedTeamsList.isEmpty()) {
            result.add(new SideMenuItem(getString(R.string.followed_teams_add_button), new Runnable() {

                @Override
                public void run() {startFollowedTeamsSelection();}}));
        } else {
            int n = followedTeamsList.size();
            for (int i = 0; i < n; i++) {
                final FollowedTeam ft = followedTeamsList.get(i);
                final int index = i;
                SideMenuItem item = new SideMenuItem(ft.getTitleString(), new Runnable() {

                	@Override
					public void run() {showTeamFragment(index);}
				});
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Rebuilds the three data-driven left groups in place and redraws the drawer. The silly-season
     * children are not rebuilt here.
     */
    private void setLeftMenuChildItems() {
        newsMenuItem.getChildren().clear();
        newsMenuItem.getChildren().addAll(createNewsMenuItems());
        resultsMenuItem.getChildren().clear();
        resultsMenuItem.getChildren().addAll(createResultMenuItems());
        teamMenuItem.getChildren().clear();
        teamMenuItem.getChildren().addAll(createTeamMenuItems());
        leftSideAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the clicked child, records its index and then runs its action, which may read
     * currentSpinnerSelection. For example, clicking news child 2 makes the news spinner open at
     * entry 2.
     */
    private void onLeftMenuChildClick(int groupPosition, int childPosition) {
        updatedCurrentLeftDrawerSelectionIndicators(groupPosition, childPosition);
        // Must be set before the action runs, because switchToFragment reads it when it builds a
        // list-mode item.
        currentSpinnerSelection = childPosition;
        leftMenuItems.get(groupPosition).getChildren().get(childPosition).getActionCommand().run();
	}

    /**
     * The action runs first and the group is marked afterwards, so the group stays marked even if
     * the action changes the selection.
     */
    private void onLeftGroupClick(int groupPosition) {
        leftMenuItems.get(groupPosition).getActionCommand().run();
        updatedCurrentLeftDrawerSelectionIndicators(groupPosition, NO_CHILD_SELECTED);
    }

	private void openLeftDrawer() {
		drawerLayout.openDrawer(Gravity.LEFT);
		log.debug("opening left drawer");
	}

	private void closeLeftDrawer() {	
		drawerLayout.closeDrawer(Gravity.LEFT);
		log.debug("closing left drawer");
	}

    private void closeRightDrawer() {
	    drawerLayout.closeDrawer(Gravity.RIGHT);
	    log.debug("closing right drawer");
    }
    
    private void openRightDrawer() {
        drawerLayout.openDrawer(Gravity.RIGHT);
        log.debug("opening right drawer");
    }

    /**
     * Opens a new blog list as a top-level screen each time.
     */
    private void showBlogsFragment() {
        NewsSectionFragment blog = new NewsSectionFragment();
        blog.loadSectionListFromUrl(PropertiesHelper.getBlogsUrl());
        NavigationItem item = new NavigationItem("Bloggar", ActionBar.NAVIGATION_MODE_STANDARD, blog, BLOGS_FRAGMENT, false);
        setupNavigation(item);
    }
	
	/**
	 * Opens an article from a push, building its URL from the id.
	 */
	private void showArticleFromNotification(int articleId) {
		NewsArticleFragment newsArticleFragment = new NewsArticleFragment();
		Bundle args = new Bundle();
		args.putInt("articleId", articleId);
		args.putString("articleUrl", PropertiesHelper.getArticleUrl(articleId));
		args.putString("categoryForStatistics", "articleFromPush");			
		newsArticleFragment.setArguments(args);
		NavigationItem item = new NavigationItem("Lagnyheter", ActionBar.NAVIGATION_MODE_STANDARD, newsArticleFragment, ARTICLE_FRAGMENT, true);
		item.setNoDrawersMode();
		item.setNoOptionsMode();
		setupNavigation(item);

	}


    private void showSillyBloggFromNotification(String articleLink) {
        cleanPopBackStack();
        showSillySeasonFragment();
        String articleUrl;
        if (articleLink.startsWith("http://")) {
            articleUrl = articleLink;
        } else {
            articleUrl = PropertiesHelper.getUrlMinifierPrefix() + articleLink;
        }
        NavigationItem bloggItem = createBloggNavigationItem("Silly Season", articleUrl);
        setupNavigation(bloggItem);
    }

    /**
     * Keeps one TV fragment, created with the latest-TV URL the first time.
     */
    private void showTvFragment() {
		if (tv == null) {
			tv = new TvListFragment();
			tv.setDefaultSectionUrl(PropertiesHelper.getLatestTvUrl());
		}
		switchToFragment(tv, TV_FRAGMENT, "TV");
	}

    /**
     * Shows the silly-season section as a top-level screen with a fixed title.
     */
    private void showSillySeasonFragment() {
        NewsSectionFragment sillySeason = new NewsSectionFragment();
        sillySeason.loadSectionListFromUrl(PropertiesHelper.getSectionUrl(PropertiesHelper.getSillySeasonSection()));
        NavigationItem item = new NavigationItem(getString(R.string.silly_season_title), ActionBar.NAVIGATION_MODE_STANDARD, sillySeason, SILLY_SEASON_FRAGMENT, false);
        showSillySeasonSectionFragment(item);
    }

    /**
     * Shows one silly-season blog with a spinner of all blog titles, starting at that blog's
     * position.
     */
    private void showSillySeasonSectionFragment(ArticleInfo articleInfo) {
        NewsSectionFragment sillySeason = new NewsSectionFragment();
        List<ArticleInfo> items = PropertiesHelper.getSillyBloggsArticleInfos();
        sillySeason.loadSectionListFromUrl(articleInfo.getSectionUrl());
        List<NavigationItem.TitleItem> blogNames = new ArrayList<NavigationItem.TitleItem>();
        for (ArticleInfo item : items) {
            blogNames.add(new NavigationItem.TitleItem(item.getTitle()));
        }
        // indexOf gives -1 if the blog is not in the current properties list.
        NavigationItem item = new NavigationItem(blogNames, items.indexOf(articleInfo), ActionBar.NAVIGATION_MODE_LIST, sillySeason, SILLY_SEASON_FRAGMENT, false);
        showSillySeasonSectionFragment(item);
    }

    private void showSillySeasonSectionFragment(NavigationItem item) {
        setupNavigation(item);
    }

    /**
     * All changes go through here, so verbose logging traces the current screen code.
     */
    private void setCurrentlySelectedFragment(int position) {
		log.verbose("setting currently selected fragment = %d", position);
		currentlySelectedFragment = position;
	}
	
	private int getCurrentlySelectedFragment() {
		log.verbose("return currently selected fragment = %d", currentlySelectedFragment);
		return currentlySelectedFragment;
	}

    /**
     * Runs the clicked right-drawer child; rightMenuItems defines the positions.
     */
    private void onRightMenuChildClick(int groupPosition, int childPosition) {
	    rightMenuItems.get(groupPosition).getChildren().get(childPosition).getActionCommand().run();
	}

    private void onRightGroupClick(int groupPosition) {
	    rightMenuItems.get(groupPosition).getActionCommand().run();
	}

	private boolean isLoggedIn() {
		return SpidPreferences.isLoggedIn();
	}

    /**
     * Pushes the push-topic settings screen. Its "3" is the same value removeLockedPushTopics puts
     * into the message server URL.
     */
    private void startTopicsSelection() {
		topicConfigurationFragment = TopicConfigurationFragment.newInstance("3", "YOUR_GCM_SENDER_ID");
        NavigationItem item = new NavigationItem(getString(R.string.push_notifications), ActionBar.NAVIGATION_MODE_STANDARD , topicConfigurationFragment, TOPIC_CONFIGURATION_FRAGMENT, true);
        item.setNoDrawersMode();
        item.setNoOptionsMode();
        setupNavigation(item);
    }

	/**
	 * Logged-in users get the notification settings; others first see the login-required screen.
	 */
	private void handleSillySeasonMenuItemSelection() {
		if (isLoggedIn()) {
			startSillyNotificationSelection();				
		} else {
			showNotLoggedInSillySeasonMessage();
		}
	}

    /**
     * Keeps one about fragment. Clearing the back stack first means the info screen is pushed on
     * top of the base screen alone.
     */
    private void showAppInfo() {
	    if (aboutFragment == null) {
			aboutFragment = new AboutFragment();
		}
	    // The stack is cleared before the switch, so its pops are queued ahead of the info
	    // screen's transaction.
	    cleanPopBackStack();
        switchToFragment(aboutFragment, INFO_FRAGMENT, "Information");   
        doStatisticsRequest("info/omappen");
    }
	
    /**
     * Keeps one license fragment and pushes it over the current screen without clearing the stack.
     */
    private void showLicenseFragment() {
        if (licenseFragment == null) {
            licenseFragment = new LicenseFragment();
        }
        switchToFragment(licenseFragment, LICENSE_FRAGMENT, "Licenser");
	    doStatisticsRequest("info/licenses");
    }
    
    /**
     * Shares a recommendation text with the info URL through a chooser and records a statistics
     * hit.
     */
    private void startRecommendActivity() {
		String chooserTitle = getString(R.string.info_recommend_chooser_title);		
		
		String title = getString(R.string.info_recommend_subject);
		String bodyFormat = getString(R.string.info_recommend_body);
		String infoUrl = getString(R.string.infoUrl);
		String body = String.format(bodyFormat, infoUrl);
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, "");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// The same body is also put under the "sms_body" extra, the key messaging apps read.
		intent.putExtra("sms_body", body); 
		intent.setType("text/plain"); 
		startActivity(Intent.createChooser(intent, chooserTitle));
		doStatisticsRequest("info/tipsa");
	}

    
    /**
     * Opens a feedback mail to the address from resources through a chooser, and records a
     * statistics hit.
     */
    private void startFeedbackActivity() {
        String chooserTitle = getString(R.string.info_feedback_chooser_title);

        String to = getString(R.string.info_feedback_email);
        String subject = getString(R.string.info_feedback_subject);
        String body = getString(R.string.info_feedback_body);

        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:" + to));

        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        startActivity(Intent.createChooser(intent, chooserTitle));
        doStatisticsRequest("info/synpunkter");
    }

	/**
	 * Logged-in users are asked to confirm logout; others get the login dialog, which refreshes
	 * the menu after a login.
	 */
	private void spidLoginLogout() {
		if (isLoggedIn()) {
            showLogoutConfirmDialog();
		} else {
			showLoginDialog(new Runnable() {
				@Override
                public void run() {
	                updateLoginStatusOnMenuItem();
	                displayShortToast(R.string.spid_logged_in_message);
                }
            });
		}
	}

	/**
	 * The confirm button logs out; cancel only closes the dialog.
	 */
	private void showLogoutConfirmDialog() {
        new DialogFragment() {

	        @Override
	        public Dialog onCreateDialog(Bundle savedInstanceState) {
	            return new AlertDialog.Builder(getActivity())
	                    .setTitle(R.string.spid_logout_dialog_title).setMessage(R.string.spid_logout_dialog_message)
	                    .setPositiveButton(R.string.spid_logout_button_text, new DialogInterface.OnClickListener() {

	                        @Override
	                        public void onClick(DialogInterface dialog, int whichButton) {
	                            logoutFromSpid();
	                        }
	                    }).setNegativeButton(R.string.spid_logout_cancel_button_text, null).create();
	        }

	    }.show(getSupportFragmentManager(), "AlertDialog");
	}

    /**
     * After logout, locked push topics are dropped, the right drawer is rebuilt and a toast
     * confirms it.
     */
    private void logoutFromSpid() {
        SpidPreferences.logout(new Runnable() {
            @Override
            public void run() {
                removeLockedPushTopics();
                updateLoginStatusOnMenuItem();
                displayShortToast(R.string.spid_logged_out_message);
            }
        });
    }

    /**
     * Gets the device's topic configuration from the message server and registers it again with
     * only the subscribed topics that are not locked. An unregistered device is only logged.
     */
    private void removeLockedPushTopics() {
        try {
            String registrationId = GCMRegistrar.getRegistrationId(getBaseContext());
            log.debug("GCM registrationId = %s", registrationId);
            // Fills the server URL with the registration id and the topic set "3".
            String url = String.format(PropertiesHelper.getMessageServerListUrl(), registrationId, "3");
            NotificationRegistrar.getTopicConfiguration(getBaseContext(), url, registrationId, new NotificationsLoaderAdapter() {
                @Override
                public void onSuccessfulResponse(PushNotificationConfiguration configuration) {
                    // Keeps the subscribed topics first, then removes the locked ones from them
                    // before registering.
                    saveNonLockedTopics(getSubscribedTopics(configuration.getTopics()));
                }
            });
        } catch (NotRegisteredException e) {
            log.error(e, "User device does not seem to be registered. Not good!");
        }
    }

    /**
     * Registers the device again with only the unlocked topics; a registration failure is only
     * logged.
     */
    private void saveNonLockedTopics(List<Topic> topicList) {
        List<Topic> unLockedTopics = getUnlockedTopics(topicList);
        log.debug("Currently subscribed topics: %s", topicList);
        log.debug("Topics to be subscribed: %s", unLockedTopics);
        try {
            NotificationRegistrar.registerNotifications(getBaseContext(), getDeviceUuid(), unLockedTopics);
        } catch (NotRegisteredException e) {
            log.error(e, "Failed to register notifications");
        }
    }

    /**
     * Keeps only topics whose isNotLocked is true, in their original order.
     */
    private List<Topic> getUnlockedTopics(List<Topic> topicList) {
        List<Topic> list = new ArrayList<Topic>(topicList.size());
        for (Topic topic : topicList) {
            if (topic.isNotLocked()) {
                list.add(topic);
            }
        }
        return list;
    }

    /**
     * Keeps only topics whose subscribed field is true.
     */
    private List<Topic> getSubscribedTopics(List<Topic> allSubscriptions) {
        List<Topic> list = new ArrayList<Topic>(allSubscriptions.size());
        for (Topic topic : allSubscriptions) {
            if (topic.subscribed) {
                list.add(topic);
            }
        }
        return list;
    }

    /**
     * Stores the dialog, so handleSpidCallback can dismiss it when the login redirect arrives.
     */
    private void showLoginDialog(Runnable returnCallback) {
		loginDialog = new SpidLoginFragment();
		// The callback is wrapped to run on the UI thread, because it updates the drawer and shows
		// a toast.
		loginDialog.setCallback(runOnMainThreadWrapper(returnCallback));
		loginDialog.show(getSupportFragmentManager(), "SPID");
	}
	
	/**
	 * Returns a runnable that moves returnCallback onto the UI thread when it is called.
	 */
	private Runnable runOnMainThreadWrapper(final Runnable returnCallback) {
		return new Runnable() {
			
			@Override
			public void run() {
				runOnUiThread(returnCallback);
			}
		};
	}
	
	/**
	 * Rebuilds the right drawer for the current login state; rightSideAdapter must already exist.
	 */
	private void updateLoginStatusOnMenuItem() {
		setRightMenuGroupParents();
		rightSideAdapter.notifyDataSetChanged();
	}

    /**
     * Shows the shared teams list with silentLoading set in its arguments.
     */
    private void showTeamsFragmentSilentLoading() {
		TeamsFragment teamsFragment = getTeamsFragment();
		teamsFragment.getArguments().putBoolean("silentLoading", true);
		setupTeamsFragment(teamsFragment);
	}

	private void showTeamsFragment() {
		setupTeamsFragment(getTeamsFragment());
	}

	private TeamsFragment getTeamsFragment() {
		if (teams == null) {
			teams = new TeamsFragment();
			teams.setArguments(new Bundle());
		}
		return teams;
	}
	
	/**
	 * Does nothing before the matches fragment exists.
	 */
	private void showMatchesFragment() {
		if (matches != null) {
			switchToFragment(matches, MATCHES_FRAGMENT, "Matcher");	
		}
	}

	/**
	 * Shows the teams list as a top-level screen.
	 */
	private void setupTeamsFragment(TeamsFragment teamsFragment) {
		NavigationItem item = new NavigationItem("Lag", ActionBar.NAVIGATION_MODE_STANDARD, teamsFragment, TEAMS_FRAGMENT, false);
		setupNavigation(item);
		supportInvalidateOptionsMenu();
	}

	private void showResultsFragmentSilientLoading() {
		ResultsFragment resultsFragment = getResultsFragment();
		resultsFragment.getArguments().putBoolean("silentLoading", true); 
		setupResultsFragment(resultsFragment);
	}
	
	private void showResultsFragment() {
		setupResultsFragment(getResultsFragment());
	}
    /**
     * With no selected sections, only a toast is shown. Otherwise the first section opens and the
     * spinner starts at 0.
     */
    private void showNewsFragment() {
        if (newsNavigationItems.size() == 0) {
            displayLongToast(R.string.news_no_sections_choosen);
        } else {
            currentSpinnerSelection = 0;
            loadNewsFragmentOrSection(currentSpinnerSelection);
        }
    }

    
	/**
	 * Keeps one results fragment, created with an empty bundle so silentLoading can be added.
	 */
	private ResultsFragment getResultsFragment() {
		if (results == null) {
			results = new ResultsFragment();
			results.setArguments(new Bundle());
		}
		return results;
	}

	private void setupResultsFragment(ResultsFragment resultsFragment) {
		NavigationItem item = new NavigationItem("Resultat", ActionBar.NAVIGATION_MODE_STANDARD, resultsFragment, RESULTS_FRAGMENT, false);
		setupNavigation(item);		
		supportInvalidateOptionsMenu();
	}

	/**
	 * Marks at most one group and one of its children, and unmarks all others; for example (3, 1)
	 * marks group 3 and its child 1. Nothing happens before the adapter exists or while the menu
	 * is empty.
	 */
	private void updatedCurrentLeftDrawerSelectionIndicators(int newMenuListPosition, int newChildPosition) {
	    if (!leftMenuItems.isEmpty() && leftSideAdapter != null) {
            for (int i=0;i<leftMenuItems.size();i++) {
                SideMenuItem leftMenuItem = leftMenuItems.get(i);
	            leftMenuItem.setSelected(i == newMenuListPosition);
	            List<SideMenuItem> childs = leftMenuItem.getChildren();
                for (int j = 0; j < childs.size(); j++) {
                    SideMenuItem child = childs.get(j);
	                // A child counts only inside the selected group, so the same child index in
	                // another group stays unmarked.
	                child.setSelected(i == newMenuListPosition && j == newChildPosition);
	            }
	        }
	        leftSideAdapter.notifyDataSetChanged();
	    }
	}

	/**
	 * Handles a spinner choice for the current screen and keeps the drawer marking in line with
	 * it. An index past the followed list, or a screen without spinner handling, returns false.
	 */
	private boolean spinnerItemSelected(int itemPosition, long id) {
		boolean result = true;
		log.debug("spinnerItemSelected(%d, %d)", itemPosition, id);
		currentSpinnerSelection = itemPosition;
		if (getCurrentlySelectedFragment() == NEWS_FRAGMENT) {
			ArticleInfo articleInfo = newsNavigationItems.get(itemPosition);
			news.loadSectionListFromUrl(articleInfo.getSectionUrl());
			setDrawerSelectionForMenuItem(newsMenuItem, itemPosition);
		} else if (getCurrentlySelectedFragment() == RESULT_FRAGMENT) {
			// Positions past the end of the list are refused rather than used as an index.
			if (itemPosition < followedTournamentsList.size()) {				
				loadResultFragmentOrSection(actionBar.getSelectedNavigationIndex());
				setDrawerSelectionForMenuItem(resultsMenuItem, itemPosition);
			} else {
				log.debug("navigationItemSelected: itemPosition = %d", itemPosition);
				log.debug("navigationItemSelected: followedTournamentsList size = %d", followedTournamentsList.size());
				result = false;					
			}
		} else if (getCurrentlySelectedFragment() == TEAM_FRAGMENT) { 
            if (itemPosition < followedTeamsList.size()) {
                // Reads the selection from the action bar, not from itemPosition.
                reloadTeamFragment(actionBar.getSelectedNavigationIndex());
                setDrawerSelectionForMenuItem(teamMenuItem, itemPosition);
            } else {                
                log.debug("navigationItemSelected: itemPosition = %d", itemPosition);
                log.debug("navigationItemSelection: followedTeamsList size = %d", followedTeamsList.size());
                result = false;
            }
        } else if (getCurrentlySelectedFragment() == SILLY_SEASON_FRAGMENT) {
            // A silly-season screen reloads its current fragment with the chosen blog's section.
            SportBaseFragment currentFragment = navigationStack.top().getFragment();
            if (currentFragment instanceof NewsSectionFragment) {
                NewsSectionFragment newsSectionFragment = (NewsSectionFragment) currentFragment;
                ArticleInfo articleInfo = PropertiesHelper.getSillyBloggsArticleInfos().get(itemPosition);
                newsSectionFragment.setDefaultSectionUrl(articleInfo.getSectionUrl());
                newsSectionFragment.reload();
                setDrawerSelectionForMenuItem(sillySeasonMenuItem, itemPosition);
            } else {
                result = false;
            }
        } else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Drawer clicks are stored rather than run at once, then the drawer closes and drawerClosed
	 * runs the stored action.
	 */
	private class LeftMenuButtonListener implements NavigationDrawerExpandableAdapter.MenuButtonListener {

        @Override
        public void onMenuButtonPressed(final int groupPosition, final int childPosition) {
            addPendingMenuOperation(new Runnable() {

                @Override
                public void run() { onLeftMenuChildClick(groupPosition, childPosition);}});
            closeLeftDrawer();
        }

        @Override
        public void onMenuButtonPressed(final int menuItemListPosition) {
            addPendingMenuOperation(new Runnable() {

                @Override
                public void run() {
                    onLeftGroupClick(menuItemListPosition);
                }
            });
            closeLeftDrawer();
        }
	}
	
	/**
	 * Same as the left listener, for the settings drawer.
	 */
	private class RightMenuButtonListener implements NavigationDrawerExpandableAdapter.MenuButtonListener {
        @Override
        public void onMenuButtonPressed(final int groupPosition, final int childPosition) {
            addPendingMenuOperation(new Runnable() {

                @Override
                public void run() {
                    onRightMenuChildClick(groupPosition, childPosition);
                }
            });
            closeRightDrawer();
        }

        @Override
        public void onMenuButtonPressed(final int menuItemListPosition) {
            addPendingMenuOperation(new Runnable() {

                @Override
                public void run() {
                    onRightGroupClick(menuItemListPosition);
                }
            });
            closeRightDrawer();
        }
    }
}
