package se.ixdazo.notifications;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import se.ixdazo.android.util.Logger;

/**
 * Hands the GCM events that the app's intent service receives, on its worker thread, to the
 * registered handlers, each on its own thread. A handler gets them as {@link Message}s: what 0 =
 * registered (obj: registration id), 1 = unregistered (obj: registration id), 2 = message (obj: the
 * intent), 5 = error (obj: the error id).
 */
public class GcmMessageObserver {

	private static final Logger log = Logger.getLogger();

	private static final int ON_REGISTERED = 0;
	private static final int ON_UNREGISTERED = 1;
	private static final int ON_MESSAGE = 2;
	private static final int ON_ERROR = 5;

	/** Handlers remove themselves while an event is handed out, hence the copy-on-write list. */
	private static final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

	private GcmMessageObserver() {
	}

	/** A handler registered twice still gets each event once. */
	public static void registerListener(Handler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public static void unregisterListener(Handler handler) {
		handlers.remove(handler);
	}

	public static void onRegistered(String registrationId) {
		dispatch(ON_REGISTERED, registrationId);
	}

	public static void onUnregistered(String registrationId) {
		dispatch(ON_UNREGISTERED, registrationId);
	}

	public static void onMessage(Intent intent) {
		dispatch(ON_MESSAGE, intent);
	}

	public static void onError(String errorId) {
		dispatch(ON_ERROR, errorId);
	}

	private static void dispatch(int what, Object obj) {
		log.debug("GCM event %d to %d handlers", what, handlers.size());
		for (Handler handler : handlers) {
			Message.obtain(handler, what, obj).sendToTarget();
		}
	}
}
