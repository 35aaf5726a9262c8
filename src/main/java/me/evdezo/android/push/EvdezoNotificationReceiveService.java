/*
 * Turns each incoming Firebase data message into an app-internal RECEIVE broadcast carrying a
 * PushData built from the message data, which EvdezoPushBroadcastReceiver then handles.
 */
package me.evdezo.android.push;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import me.evdezo.android.data.model.json.firebase.PushData;

/**
 * 푸쉬를 받으면 받아온 데어터를 브로드 케스트로 보냄
 */
public class EvdezoNotificationReceiveService extends FirebaseMessagingService
{
	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		Map<String, String> data = message.getData();
		// Messages with an empty data map produce no broadcast.
		if(data.size() > 0)
		{
			Intent intent = new Intent("me.evdezo.push.intent.RECEIVE");
			intent.putExtra("pushData", new PushData(data));
			// Setting the package limits delivery to receivers inside this app.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}
}
