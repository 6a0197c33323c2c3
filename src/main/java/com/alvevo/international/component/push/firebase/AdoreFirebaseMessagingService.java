/*
 * Receives Firebase Cloud Messaging callbacks and forwards them into the app's push handling. Data
 * messages are parsed on the task pool and handed to PushDispatcher with their numeric type and
 * JSON payload. Notification bodies are only logged, and refreshed registration tokens are
 * reported through PushManager.
 */
package com.alvevo.international.component.push.firebase;

import com.alvevo.international.component.push.PushDispatcher;
import com.alvevo.international.component.push.PushManager;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.common.ThreadUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdoreFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public void onDeletedMessages() {
		super.onDeletedMessages();
		Logger.info("onDeletedMessages");
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		Map<String, String> data = remoteMessage.getData();
		if (data.size() > 0) {
			// Parsing and dispatch are submitted to the task pool, so this callback returns
			// without waiting for them.
			ThreadUtils.submitToTaskPool(() -> {
				int pushType = StringUtils.parseInt(data.get("type"));
				String pushJson = data.get("customData");
				// A negative type or a missing customData drops the message. A customData string
				// that is not valid JSON leaves object null, so it is also dropped after its stack
				// trace is printed.
				if (pushType >= 0 && pushJson != null) {
					JSONObject object = null;
					try {
						object = new JSONObject(pushJson);
					} catch (JSONException j) {
						ThrowableExtension.printStackTrace(j);
					}
					if (null != object) {
						PushDispatcher.dispatchPush(pushType, object);
					}
				}
			});
		}

		if (remoteMessage.getNotification() != null) {
			Logger.debug("Message Notification Body: " + remoteMessage.getNotification().getBody());
		}
	}


	@Override
	public void onMessageSent(String s) {
		super.onMessageSent(s);
	}

	@Override
	public void onSendError(String s, Exception e) {
		super.onSendError(s, e);
	}

	@Override
	public void onNewToken(String token) {
		// Each refreshed token goes straight to PushManager, and the superclass is not called.
		PushManager.reportPushId(token);
	}
}
