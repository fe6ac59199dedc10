/*
 * Lets the user choose which silly-season push topics to subscribe to. On activity creation it
 * either uses an existing GCM registration id to fetch the topic list from the message server, or
 * registers with GCM and waits for gcmMessageHandler to report the outcome. A fetched list is kept
 * twice: the copy made by TopicsManager.cloneTopics as originalTopics, and the live list, whose
 * Topic objects also back the adapter, as currentTopics. On pause the two are compared, and only a
 * difference sends the subscribed topics to NotificationRegistrar.
 */
package se.ixdazo.sportbladet.fotboll;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.notifications.GcmMessageObserver;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.util.NotRegisteredException;
import se.ixdazo.sportbladet.util.NotificationRegistrar;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.SillyNotificationsListAdapter;
import se.ixdazo.sportbladet.util.SillyNotificationsLoaderTask;
import se.ixdazo.sportbladet.util.TopicsManager;

public class SillyNotificationsFragment extends SportBaseFragment{
	
	private static final String SILLY_SEASON_TOPIC_TYPE = "blog_sillyseason_fotboll";
	private static final Logger log = Logger.getLogger();
	private View descriptionView;
	private SillyNotificationsListAdapter listAdapter;
	private ListView listView;
	/**
	 * Null until the first successful fetch; hasConfiguration relies on this so that pausing
	 * before any load sends nothing.
	 */
	private List<Topic> originalTopics;
	private List<Topic> currentTopics;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_silly_notifications, container, false);
    	initWidgets(view);
    	return view;
    }
    
    @Override
    public void onResume() {
    	doStatisticsRequest("push");
    	super.onResume();
    }
	
	@Override
	public void onPause() {
		// Pending changes are sent. The GCM listener stays, so a registration reply that arrives
		// while paused still loads the topics.
		super.onPause();
		savePushConfiguration();
		log.debug("finished");
	}

	@Override
	public void onDestroyView() {
		// Removes the listener with the view so a late GCM reply cannot reach views that no longer
		// exist.
		GcmMessageObserver.unregisterListener(gcmMessageHandler);
		super.onDestroyView();
	}

	@Override
    public void onStart() {
		super.onStart();
		setHasOptionsMenu(true);
	}

	private String getDeviceKey() {
		return getDeviceUuid();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // An id that is empty or equals "n/a" counts as not registered, and the fragment then
        // starts a registration.
        if (isGcmRegistered()){
        	onGcmRegistered();
        } else {
        	onGcmRegister();
        }
	}
	
	@Override
	public void homeButtonPressed() {
		super.homeButtonPressed();
		popBackStack();
	}
	
	private void setPushTopics(List<Topic> topics){
		// The copy is the baseline for configurationHasChanged; the adapter gets the same Topic
		// objects as currentTopics, not the copy.
		originalTopics = TopicsManager.cloneTopics(topics);	
		currentTopics = topics; 
    	listAdapter.setData(filterAndSortTopics(topics));
	}

	private List<Topic> filterAndSortTopics(List<Topic> topics) {
		List<Topic> firstPart = new ArrayList<Topic>();
		List<Topic> secondPart = new ArrayList<Topic>();
	     // The tournament-wide topic type comes first and team topics, whose type only starts with
	     // it, come second. Each part is sorted by Topic's natural order, and topics of any other
	     // type are not shown.
	     for (Topic topic : topics){
    		if (isSillyTournamentTopic(topic)){
 		        firstPart.add(topic);
    		} else if(isSillyTeamsTopic(topic)){
    			secondPart.add(topic);
    		} 
    	}
	     Collections.sort(firstPart);
	     Collections.sort(secondPart);
	     List<Topic> all = new ArrayList<Topic>();
	     all.addAll(firstPart);
	     all.addAll(secondPart);
	     return all;
	}
	
	private boolean isSillyTournamentTopic(Topic topic) {
		return SILLY_SEASON_TOPIC_TYPE.equals(topic.topicType);
	}
	
	private boolean isSillyTeamsTopic(Topic topic) {
		return topic.topicType.startsWith(SILLY_SEASON_TOPIC_TYPE);
	}
	
	private boolean isGcmRegistered() {
		String id = GCMRegistrar.getRegistrationId(getContext());
		log.debug("isGcmRegistered id = %s", id);	
		// Used only at activity creation to choose between loading directly and registering first.
		return StringUtils.isNotEmpty(id) && !"n/a".equals(id);
	}
	
	private void initWidgets(View view) {
		listAdapter = new SillyNotificationsListAdapter(getContext());
		listView = (ListView)view.findViewById(R.id.list_view);
		listView.setAdapter(listAdapter);
		descriptionView = view.findViewById(R.id.descriptionView);
		Button button = (Button) view.findViewById(R.id.registerButton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button retries the whole registration; a successful reply then loads the
				// topics through gcmMessageHandler.
				onGcmRegister();
			}
		});
			
	}

	private void savePushConfiguration() {
		// Nothing is sent unless topics were loaded and differ from the loaded copy, so opening
		// and leaving the screen without edits makes no request.
		if (hasConfiguration()){
			if(configurationHasChanged()){
				registerNewConfiguration();
			}
		}
	}

	private boolean configurationHasChanged() {
		return !originalTopics.equals(currentTopics);
	}
	
	private boolean hasConfiguration() {
		return originalTopics != null;
	}
	
	private void showLoader(){
		showTabBarProgress();
	}
	
	private void hideLoader(){
		hideTabBarProgress();
	}
	
	private void showErrorView() {
		if (getView() != null){
			getView().findViewById(R.id.noDataHolder).setVisibility(View.VISIBLE);
			hideListView();
		}
	}
	private void onGcmRegistered() {
		// The list stays hidden until the loader task answers; the listener then shows either the
		// list and description or the error view.
		hideListView();
		showLoader();	
		String id = GCMRegistrar.getRegistrationId(getContext());
		log.debug("GCM registrationId = %s", id);
		// The server list URL template is filled with the registration id and a fixed second
		// argument.
		String url = String.format(PropertiesHelper.getMessageServerListUrl(),
				id, "3");
	    new SillyNotificationsLoaderTask(getContext(), url, new BaseNotificationsLoaderListener()).execute();
	}
	
	/**
	 * Every callback hides the progress bar, so each outcome ends the loading state.
	 */
	private class BaseNotificationsLoaderListener implements SillyNotificationsLoaderTask.NotificationsLoaderListener {

		@Override
		public void onSuccessfulResponse(List<Topic> topicList) {
			setPushTopics(topicList);
			hideLoader();
			showListView();
			showDescriptionView();
		}

		@Override
		public void onError(Throwable exception) {
			log.error(exception, "Something went wrong while fetching topic and tournament data");
			hideLoader();
			showErrorView();
		}

		@Override
		public void onError(String error) {
			log.error("Something went wrong while fetching topic and tournament data: %s", error);
			hideLoader();
			showErrorView();
		}
		
	}


	private void notRegisteredError() {
		hideLoader();
		showNotRegisteredView();
	}
	
	private void accountMissing() {
		hideLoader();
		showNotRegisteredView();
		// The generic not-registered view is shown first, then its text is replaced with the
		// account-specific message.
		setupErrorText(R.string.notification_no_account);
	}
	
	private void authenticationFailed() {
		hideLoader();
		showNotRegisteredView();
		setupErrorText(R.string.notification_invalid_password);
	}

	private void setupErrorText(int resId) {
		TextView view = (TextView)getView().findViewById(R.id.not_registered_textview);
		view.setText(getResources().getText(resId));
	}

	private void showNotRegisteredView() {
		getView().findViewById(R.id.not_registered_holder).setVisibility(View.VISIBLE);
	}

	private void hideListView() {
		listView.setVisibility(View.GONE);
	}
	
	private void showDescriptionView(){
		descriptionView.setVisibility(View.VISIBLE);
	}
	
	private void showListView() {
		listView.setVisibility(View.VISIBLE);
	}
	
	private Context getContext() {
		// The application context outlives the activity, which suits the GCM calls and the loader
		// task. getActivity must still be non-null when this is called.
		return getActivity().getApplicationContext();
	}
	
	private void onGcmRegister() {
		try{
			// checkDevice throws UnsupportedOperationException on devices that cannot use GCM,
			// before any listener is added.
			GCMRegistrar.checkDevice(getContext());
			// The listener is added before register so the reply cannot arrive unheard.
			GcmMessageObserver.registerListener(gcmMessageHandler);
			GCMRegistrar.register(getContext(), "YOUR_GCM_SENDER_ID");
		} catch(UnsupportedOperationException e){
			View noSupport = getView().findViewById(R.id.no_support);
			noSupport.setVisibility(View.VISIBLE);
			hideLoader();
		}
	}

	private static List<Topic> getSelectedTopics(List<Topic> allTopics) {
		List<Topic> selected = new ArrayList<Topic>();
		for (Topic topic : allTopics) {
			if (topic.subscribed) {
				selected.add(topic);
			}
		}
		return selected;
	}
	
	private void registerNewConfiguration() {
		try {
			// Only topics marked subscribed are sent, as the full selection rather than a
			// difference.
			NotificationRegistrar.registerNotifications(getContext(), getDeviceKey(), getSelectedTopics(currentTopics));
		} catch (NotRegisteredException e) {
		    //Bad! Should not be able to get here
			log.error(e, "User device does not seem to be registered. Not good!");
		}
	}
	/**
	 * Created with the main looper's Handler constructor, so the replies it handles run on the
	 * thread that built the fragment.
	 */
	private Handler gcmMessageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// The handler removes itself on its first message, so each onGcmRegister call handles
			// one reply.
			unregisterImmediatlyAfterResponse();
			switch (msg.what) {
			case 0: {
				// Only this code and the error code below change the screen; the others are just
				// logged.
				onGcmRegistered();
				log.debug("GcmMessageObserver.ON_REGISTERED");
				break;
			}
			case 1: {
				log.debug("GcmMessageObserver.ON_UNREGISTERED");
				break;
			}
			case 2: {
				log.debug("GcmMessageObserver.ON_MESSAGE");
				break;
			}
			case 3: {
				Integer totalDeleted = (Integer) msg.obj;
				log.debug("%d messages deleted",  totalDeleted);
				break;
			}
			case 4: {
				String errorMsg = (String) msg.obj;
				log.debug("Recoverable error, msg = %s", errorMsg );
				break;
			}
			case 5: {
				// Error replies are told apart by their string. Authentication and account errors
				// get their own text, and any other error shows the plain not-registered view.
				if ("AUTHENTICATION_FAILED".equals(msg.obj)) {
					authenticationFailed();
					log.debug("GCMConstants.ERROR_AUTHENTICATION_FAILED");
				} else if ("ACCOUNT_MISSING".equals(msg.obj)) {
					accountMissing();
					log.debug("GCMConstants.ERROR_ACCOUNT_MISSING");
				} else {
					notRegisteredError();
					log.debug("onNotRegisteredError");
				}
				break;
			}
			}
		}

			private void unregisterImmediatlyAfterResponse() {
				GcmMessageObserver.unregisterListener(gcmMessageHandler);
			}
	 };

}
