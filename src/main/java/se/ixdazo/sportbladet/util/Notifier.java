package se.ixdazo.sportbladet.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;

/**
 * Status-bar notifications for received pushes, and the user's choice whether they make a sound.
 */
public class Notifier {

	private static final Logger log = Logger.getLogger();

	private static final String PREFERENCES = "notifications";
	private static final String SOUND_KEY = "sound";
	/**
	 * From Android 8 the sound belongs to the channel and cannot be changed once it exists, so the
	 * sound setting picks one of two channels.
	 */
	private static final String CHANNEL_SOUND = "push";
	private static final String CHANNEL_SILENT = "push_silent";

	private Notifier() {
	}

	/** Sound is on until the user turns it off. */
	public static boolean notificationSoundState(Context context) {
		return getPrefs(context).getBoolean(SOUND_KEY, true);
	}

	public static void setNotificationSound(Context context, boolean soundOn) {
		getPrefs(context).edit().putBoolean(SOUND_KEY, soundOn).commit();
	}

	/**
	 * Shows a notification that opens the given intent's activity when tapped, brought to the front
	 * if it runs already. A new notification with the same id replaces the earlier one. The sound is
	 * played only while the sound setting is on; from Android 8 the channel's sound is used.
	 */
	@SuppressWarnings("deprecation")
	public static void notify(Context context, Intent intent, int notificationId, String ticker, String title,
			String text, Uri sound, int smallIconRes) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The id as request code keeps each notification's own extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		boolean soundOn = notificationSoundState(context);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(context, getChannel(context, manager, soundOn));
		} else {
			builder = new Notification.Builder(context);
			if (soundOn) {
				builder.setSound(sound);
			}
		}
		builder.setSmallIcon(smallIconRes).setTicker(ticker).setContentTitle(title).setContentText(text)
				.setContentIntent(contentIntent).setAutoCancel(true).setWhen(System.currentTimeMillis());
		log.debug("notification %d: %s", notificationId, text);
		manager.notify(notificationId, builder.getNotification());
	}

	private static String getChannel(Context context, NotificationManager manager, boolean soundOn) {
		String id = soundOn ? CHANNEL_SOUND : CHANNEL_SILENT;
		if (manager.getNotificationChannel(id) == null) {
			NotificationChannel channel = new NotificationChannel(id, context.getString(
					soundOn ? R.string.notification_channel_sound : R.string.notification_channel_silent),
					NotificationManager.IMPORTANCE_DEFAULT);
			if (!soundOn) {
				channel.setSound(null, null);
			}
			manager.createNotificationChannel(channel);
		}
		return id;
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
