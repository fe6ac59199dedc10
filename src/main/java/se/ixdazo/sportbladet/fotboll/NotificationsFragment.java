/*
 * Lets the user pick push-notification topics and the notification sound. Once the activity is
 * created it either loads the topic configuration for the stored GCM registration id or first
 * registers with GCM and waits, through gcmMessageHandler, for the registered event before
 * loading. A loaded configuration is kept twice, as a cloned baseline and as the live topic list
 * the adapter works on. onPause compares the two to decide whether to send the subscribed topics
 * to NotificationRegistrar, and registration or loading errors replace the list with matching
 * message views.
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
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.android.app.ListViewUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.notifications.GcmMessageObserver;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.event.PushNotificationConfigurationReadEvent;
import se.ixdazo.sportbladet.util.NotRegisteredException;
import se.ixdazo.sportbladet.util.NotificationRegistrar;
import se.ixdazo.sportbladet.util.NotificationsExpandableListAdapter;
import se.ixdazo.sportbladet.util.NotificationsLoaderListener;
import se.ixdazo.sportbladet.util.Notifier;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.PushNotificationConfiguration;
import se.ixdazo.sportbladet.util.TopicsManager;

public class NotificationsFragment extends SportBaseFragment {

    private static final Logger log = Logger.getLogger();
    /**
     * Argument key; when true the fragment is part of the first-time flow, which shows the
     * logged-in description and the centre spinner.
     */
    public static final String FRAGMENT_SHOWN_IN_FIRST_TIME_VIEW = "fragment.show.in.first.time.view";

    private ExpandableListView listView;
    private View centerProgressSpinner;
    private CompoundButton muteButton;
    private View descriptionView;
    /**
     * Stays null until a configuration loads; savePushConfiguration uses that to skip topic saving
     * when nothing was shown.
     */
    private List<Topic> originalTopics;
    private List<Topic> currentTopics;
    private boolean fragmentShownInFirstTimeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because initWidgets, called from onCreateView after onCreate, already needs
        // it.
        fragmentShownInFirstTimeView = getFragmentShownInFirstTimeView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_configuration, container, false);
        initWidgets(view);
        return view;
    }


    @Override
    public void onResume() {
        doStatisticsRequest("push");
        super.onResume();
    }

    /**
     * Saving on pause means every way of leaving the screen submits changes.
     */
    @Override
    public void onPause() {
        super.onPause();
        savePushConfiguration();
        log.debug("finished");
    }

    /**
     * The handler stays through a pause, so a registration reply that arrives meanwhile still
     * loads the topics; it goes with the views it fills.
     */
    @Override
    public void onDestroyView() {
        GcmMessageObserver.unregisterListener(gcmMessageHandler);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        setHasOptionsMenu(true);
        ListViewUtils.setGroupIndicatorToRight(getActivity(), listView);
    }

    private boolean getFragmentShownInFirstTimeView() {
        // False both without arguments and when the key is missing.
        return getArguments() == null ? false : getArguments().getBoolean(FRAGMENT_SHOWN_IN_FIRST_TIME_VIEW);
    }

    private void successfulNotificationsReponse(PushNotificationConfiguration config) {
        // Before the configuration, whose empty view hides the list again.
        showListView();
        setPushConfiguration(config);
        hideLoader();
        showDescriptionView();
        // Posted only after the list, loader and description have been updated.
        getEventBus().post(new PushNotificationConfigurationReadEvent());
    }

    private String getDeviceKey() {
        return getDeviceUuid();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A stored registration id goes straight to loading topics; otherwise loading waits for
        // gcmMessageHandler's registered event.
        if (isGcmRegistered()) {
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

    private void setPushConfiguration(PushNotificationConfiguration config) {
        // The clone is the baseline for configurationHasChanged; only edits that reach
        // currentTopics count as changes.
        originalTopics = TopicsManager.cloneTopics(config.getTopics());
        currentTopics = config.getTopics();
        NotificationsExpandableListAdapter listAdapter = new NotificationsExpandableListAdapter(getContext(),
                config.getTopics(), config.getTournaments());
        // With nothing to show the adapter is never set and the empty view is used, but
        // originalTopics is already set, so the pause save still runs its comparison.
        if (listAdapter.isEmpty()) {
            showEmptyView();
        } else {
            listView.setAdapter(listAdapter);
        }
    }

    private boolean isGcmRegistered() {
        String registrationId = GCMRegistrar.getRegistrationId(getContext());
        log.debug("isGcmRegistered id = %s", registrationId);
        // A missing id and the literal "n/a" both count as not registered.
        return StringUtils.isNotEmpty(registrationId) && !"n/a".equals(registrationId);
    }

    private void initWidgets(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.list_view);
        // The built-in group indicator is removed here and put on the right in onStart.
        listView.setGroupIndicator(null);

        descriptionView = view.findViewById(R.id.descriptionView);

        if (fragmentShownInFirstTimeView) {
            view.findViewById(R.id.descriptionLoggedIn).setVisibility(View.VISIBLE);
            view.findViewById(R.id.description).setVisibility(View.GONE);
        }

        centerProgressSpinner = view.findViewById(R.id.centerProgressSpinner);

        muteButton = (CompoundButton) view.findViewById(R.id.muteButton);
        muteButton.setChecked(Notifier.notificationSoundState(getContext()));

        // Tapping anywhere on the sound row toggles the mute button as if it had been tapped
        // itself.
        view.findViewById(R.id.soundView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muteButton.performClick();
            }
        });

        Button button = (Button) view.findViewById(R.id.registerButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts GCM registration again through the same path as a first registration.
                onGcmRegister();
            }
        });
    }

    private void savePushConfiguration() {
        // The sound setting is saved on every pause, even when no configuration was loaded.
        Notifier.setNotificationSound(getContext(), muteButton.isChecked());

        // Checking hasConfiguration first keeps equals from running on a null baseline before any
        // topics were loaded.
        if (hasConfiguration() && configurationHasChanged()) {
            registerNewConfiguration();
        }
    }

    private boolean configurationHasChanged() {
        // List.equals compares the topics pairwise in order, so a change is seen only if
        // Topic.equals tells an edited topic from its clone.
        return !originalTopics.equals(currentTopics);
    }

    private boolean hasConfiguration() {
        return originalTopics != null;
    }

    private void showLoader() {
        showTabBarProgress();
        showCenterViewSpinner();
    }

    private void hideLoader() {
        hideTabBarProgress();
        hideCenterViewSpinner();
    }

    private void showCenterViewSpinner() {
        // Outside the first-time view only the tab-bar progress is shown.
        if (fragmentShownInFirstTimeView) {
            centerProgressSpinner.setVisibility(View.VISIBLE);
        }
    }

    private void hideCenterViewSpinner() {
        if (fragmentShownInFirstTimeView) {
            centerProgressSpinner.setVisibility(View.INVISIBLE);
        }
    }

    private void showErrorView() {
        // Listener callbacks can arrive after the view is gone; then nothing is shown.
        if (getView() != null) {
            View noDataHolder = getView().findViewById(R.id.noDataHolder);
            noDataHolder.setVisibility(View.VISIBLE);
            hideListView();
        }
    }

    private void showEmptyView() {
        if (getView() != null) {
            View holder = getView().findViewById(R.id.noDataHolder);
            TextView errorMessage = (TextView) (holder.findViewById(R.id.errorMessage));
            // Reuses the error holder, putting a no-topics text in place of its error message.
            errorMessage.setText(R.string.notification_no_topics_available);
            holder.setVisibility(View.VISIBLE);
            hideListView();
        }
    }

    private void onGcmRegistered() {
        hideListView();
        showLoader();
        String registrationId = GCMRegistrar.getRegistrationId(getContext());
        log.debug("GCM registrationId = %s", registrationId);
        // The message-server list URL template is filled with the registration id and a fixed "3";
        // results come back through BaseNotificationsLoaderListener.
        String topicUrl = String.format(PropertiesHelper.getMessageServerListUrl(), registrationId, "3");

        NotificationRegistrar.getResultTopicConfiguration(getContext(), topicUrl, PropertiesHelper.getTournamentsUrl(), registrationId, new BaseNotificationsLoaderListener());
    }

    private void notRegisteredError() {
        hideLoader();
        // Leaves the not-registered view with its layout text; the next two methods replace that
        // text with a specific reason.
        showNotRegisteredView();
    }

    private void accountMissing() {
        hideLoader();
        showNotRegisteredView();
        setupErrorText(R.string.notification_no_account);
    }

    private void authenticationFailed() {
        hideLoader();
        showNotRegisteredView();
        setupErrorText(R.string.notification_invalid_password);
    }

    private void setupErrorText(int errorTextId) {
        // Unlike showErrorView and showEmptyView, this assumes the view still exists.
        TextView error = (TextView) getView().findViewById(R.id.not_registered_textview);
        error.setText(getResources().getText(errorTextId));
    }

    private void showNotRegisteredView() {
        getView().findViewById(R.id.not_registered_holder).setVisibility(View.VISIBLE);
    }

    private void hideListView() {
        listView.setVisibility(View.GONE);
    }

    private void showDescriptionView() {
        descriptionView.setVisibility(View.VISIBLE);
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
    }

    private class BaseNotificationsLoaderListener implements NotificationsLoaderListener {

        @Override
        public void onSuccessfulResponse(PushNotificationConfiguration config) {
            // A response after the fragment has left its activity is dropped, since the UI methods
            // need getActivity and the view.
            if (isAdded()) {
                successfulNotificationsReponse(config);
            }
        }

        @Override
        public void onError(Throwable t) {
            log.error(t, "Something went wrong while fetching topic and tournament data");
            // The error paths do not check isAdded; they rely on showErrorView's own null-view
            // check.
            hideLoader();
            showErrorView();
        }

        @Override
        public void onError(String message) {
            log.error("Something went wrong while fetching topic and tournament data: %s", message);
            hideLoader();
            showErrorView();
        }
    }

    private Context getContext() {
        // Needs the fragment attached, because getActivity is dereferenced directly.
        return getActivity().getApplicationContext();
    }

    private void onGcmRegister() {
        try {
            // checkDevice throws UnsupportedOperationException on devices without GCM support,
            // which lands in the catch below.
            GCMRegistrar.checkDevice(getContext());
            // The listener is in place before register is called, so the registered event cannot
            // arrive unheard.
            GcmMessageObserver.registerListener(gcmMessageHandler);
            GCMRegistrar.register(getContext(), "YOUR_GCM_SENDER_ID");
        } catch (java.lang.UnsupportedOperationException e) {
            View noSupport = getView().findViewById(R.id.no_support);
            noSupport.setVisibility(View.VISIBLE);
            hideLoader();
        }
    }

    private Handler gcmMessageHandler = new Handler() {

        private void unregisterImmediatlyAfterResponse() {
            GcmMessageObserver.unregisterListener(this);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler removes itself on the first message of any kind, so only one reply per
            // registration attempt is handled; a later onGcmRegister registers it again.
            unregisterImmediatlyAfterResponse();
            switch (msg.what) {
                // The what codes follow the observer events named in the logs; 0, registration
                // done, is the only one that loads topics.
                case 0:
                    onGcmRegistered();
                    log.debug("GcmMessageObserver.ON_REGISTERED");
                    break;
                case 1:
                    log.debug("GcmMessageObserver.ON_UNREGISTERED");
                    break;
                case 2:
                    log.debug("GcmMessageObserver.ON_MESSAGE");
                    break;
                case 3:
                    Integer total = (Integer) msg.obj;
                    log.debug("%d messages deleted", total);
                    break;
                case 4:
                    String recoverableError = (String) msg.obj;
                    log.debug("Recoverable error, msg = %s", recoverableError);
                    break;
                case 5:
                    // The error id is matched against the GCM error strings, and any other id
                    // falls back to the generic not-registered view.
                    if ("AUTHENTICATION_FAILED".equals(msg.obj)) {
                        authenticationFailed();
                        log.debug("GCMConstants.ERROR_AUTHENTICATION_FAILED");
                    } else if("ACCOUNT_MISSING".equals(msg.obj)) {
                        accountMissing();
                        log.debug("GCMConstants.ERROR_ACCOUNT_MISSING");
                    } else {
                        notRegisteredError();
                        log.debug("onNotRegisteredError");
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Keeps subscribed topics in their original order; an empty or fully unsubscribed list gives
     * an empty result.
     */
    private static List<Topic> getSelectedTopics(List<Topic> sourceTopics) {
        List<Topic> topics = new ArrayList<Topic>();
        for (Topic topic : sourceTopics) {
            if (topic.subscribed) {
                topics.add(topic);
            }
        }
        return topics;
    }

    private void registerNewConfiguration() {
        try {
            // Only subscribed topics are sent, so unsubscribing from everything sends an empty
            // list, the same call GcmIntentService uses to clear a subscription.
            NotificationRegistrar.registerNotifications(getContext(), getDeviceKey(), getSelectedTopics(currentTopics));
        } catch (NotRegisteredException e) {
            // A failure is only logged; nothing retries the registration.
            log.error(e, "User device does not seem to be registered. Not good!");
        }
    }
}
