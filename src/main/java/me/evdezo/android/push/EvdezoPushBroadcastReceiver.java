/*
 * Handles three push actions: RECEIVE, sent by EvdezoNotificationReceiveService, and OPEN and
 * DELETE, which come back from the pending intents attached to each posted notification. On
 * receive it may set the badge flag, forwards the payload over EventBus while the app is on
 * screen, and builds a notification whose id decides which earlier notification it replaces. Like,
 * follow and comment pushes are merged with earlier pushes kept in NotificationStore. On open it
 * picks a destination screen from the payload and records the open in analytics. The context field
 * is set at the start of each onReceive and read by every helper.
 */
package me.evdezo.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.EvdezoApplication;
import me.evdezo.android.events.PushPayload;
import me.evdezo.android.data.model.json.firebase.PushData;
import me.evdezo.android.ui.home.HomeActivity;
import me.evdezo.android.ui.information.InformationActivity;
import me.evdezo.android.ui.search.SearchActivity;
import me.evdezo.android.ui.topic.TopicActivity;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.NotificationStore;

import org.greenrobot.eventbus.EventBus;

/**
 * Broadcast Receiver
 */
public class EvdezoPushBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Valid only during the current onReceive call, since it is reassigned on each broadcast.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.context = context;

		// Any action other than these three is ignored.
		switch(intent.getAction())
		{
			case "me.evdezo.push.intent.RECEIVE":
				handlePushReceive(intent);
				break;
			case "me.evdezo.push.intent.OPEN":
				handlePushOpen(intent);
				break;
			case "me.evdezo.push.intent.DELETE":
				handlePushDelete(intent);
				break;
		}
	}

	private void handlePushReceive(Intent intent)
	{
		PushData pushData = (PushData)intent.getSerializableExtra("pushData");
		// A payload without an inner alert is dropped before the badge, the event or the
		// notification is touched.
		if(pushData == null || TextUtils.isEmpty(pushData.getInnerAlert())) return;

		// 뱃지가 온경우
		if(pushData.hasBadge()) NotificationStore.setBadgeVisible(context, true);

		// 앱이 화면에 있는 경우에는 이벤트도 전달
		if(EvdezoApplication.isForeground() || EvdezoApplication.isResumed()) EventBus.getDefault().post(new PushPayload(pushData));

		// 알림을 생성
		if(pushData.hasAlert())
		{
			final Notification notification = buildNotification(pushData);
			if(notification != null)
			{
				final int id = getNotificationId(pushData);

				final NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				try
				{
					// The notification id decides replacement: posting again under 4 or 3 updates
					// the shared like/follow or comment notification instead of adding another.
					manager.notify(id, notification);
				}
				catch(SecurityException e)
				{
					// 소리를 확실하게 내고싶을때
					notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
					// On the retry the defaults are narrowed to sound and lights, which leaves out
					// vibration.
					manager.notify(id, notification);
				}
			}
		}
	}

	/**
	 * Id scheme: manual pushes share 2, like and follow share 4, and talked-topic and
	 * followed-topic talks share 3. New talks in my topic use the negated topic id, one slot per
	 * topic.
	 * Thread replies and unknown types use the clock, so every call returns a new value.
	 */
	private int getNotificationId(PushData pushData)
	{
		int id;
		if(!pushData.isManual())
		{
			// The numbers here are the ID_ category constants declared further down, with -1 for
			// unknown types.
			switch(pushData.getType())
			{
				case "like_to_my_talk":
					id = 0;
					break;
				case "follow_to_my_topic":
					id = 1;
					break;
				case "new_talk_in_talked_topic":
					id = 2;
					break;
				case "new_talk_in_follow_topic":
					id = 3;
					break;
				case "new_talk_in_my_topic":
					id = 4;
					break;
				case "new_talk_in_talked_thread":
					id = 5;
					break;
				default:
					id = -1;
					break;
			}
			// Example: a follow push maps to category 1 and then to id 4; a new-talk-in-my-topic
			// push for topic 12 maps to category 4 and then to id -12.
			switch(id)
			{
				default:
					// The cast keeps only the low 32 bits of the clock, so the id can be negative.
					id = (int)System.currentTimeMillis();
					break;
				case 0:
				case 1:
					id = 4;
					break;
				case 2:
				case 3:
					id = 3;
					break;
				case 4:
					id = -pushData.getTopicId();
					break;
			}
		}
		else
			id = 2;
		return id;
	}

	private void handlePushOpen(Intent intent)
	{
		PushData pushData = (PushData)intent.getSerializableExtra("pushData");
		if(pushData == null) return;

		Intent i;
		if(pushData.isManual())
		{
			if(pushData.getUrl() != null)
			{
				i = new Intent(Intent.ACTION_VIEW, Uri.parse(pushData.getUrl()));
			}
			else
			{
				if(pushData.getTopicId() != 0)
				{
					// Manual pushes without a URL prefer a topic, then a search keyword, then the
					// home screen.
					i = TopicActivity.intentForTopicIdAtTalk(context, pushData.getTopicId(), pushData.getTalkId());
				}
				else if(!TextUtils.isEmpty(pushData.getSearchKeyword()))
				{
					i = SearchActivity.newIntentForTopic(context, pushData.getSearchKeyword());
				}
				else
				{
					i = HomeActivity.createIntent(context);
				}
			}
		}
		else
		{
			if(pushData.getUrl() != null)
			{
				i = new Intent(Intent.ACTION_VIEW, Uri.parse(pushData.getUrl()));
			}
			else if(getNotificationId(pushData) == 4 || getNotificationId(pushData) == 3)
			{
				// Non-manual pushes whose id is 4 or 3, that is like, follow and both
				// topic-comment types, open the information screen.
				i = new Intent(context, InformationActivity.class);
			}
			else
			{
				if(pushData.getTopicId() != 0)
				{
					i = TopicActivity.intentForTopicIdAtTalk(context, pushData.getTopicId(), pushData.getTalkId());
				}
				else if(!TextUtils.isEmpty(pushData.getSearchKeyword()))
				{
					i = SearchActivity.newIntentForTopic(context, pushData.getSearchKeyword());
				}
				else
				{
					i = new Intent(context, InformationActivity.class);
				}
			}
		}
		// A receiver's context is not an activity, so the new-task flag is required to start an
		// activity from it.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		AnalyticsTracker.getInstance().trackNotificationOpen(pushData.getType(), pushData.getUrl(), pushData.isManual(), pushData.getPushId());

		context.startActivity(i);
	}

	private void handlePushDelete(Intent intent)
	{
		return;
	}

	/**
	 * Category numbers produced by the first switch in getNotificationId and recomputed in
	 * buildNotification; they are not the final notification ids.
	 */
	private static final int ID_LIKE = 0;
	private static final int ID_FOLLOW = 1;
	private static final int ID_COMMENT = 2;
	private static final int ID_TOPIC_COMMENT = 3;
	private static final int ID_TOPIC_COMMENT_SUMMARY = 4;
	private static final int ID_REPLY_TO_YOU = 5;

	private Notification buildNotification(PushData pushData)
	{
		final String message = pushData.getAlert();
		final int id = getNotificationId(pushData);

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.notification_icon)
														  .setColor(0xDC6EA0)
														  .setContentIntent(createPendingIntent("me.evdezo.push.intent.OPEN", pushData))
														  .setDeleteIntent(createPendingIntent("me.evdezo.push.intent.DELETE", pushData))
														  .setAutoCancel(true);

		// Manual pushes get id 2, so they take this single-message layout and are not saved to
		// NotificationStore.
		if(id == ID_COMMENT)
		{
			builder.setContentTitle(context.getString(R.string.app_name))
					.setContentText(pushData.getAlert())
					.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
					.setTicker(message);
		}
		else
		{
			// The current push is appended in memory so the counts and lines below include it
			// before it is saved.
			final ArrayList<PushData> pushDataList = NotificationStore.loadPushDataList(context);
			pushDataList.add(pushData);

			// 푸시 타입별 분류
			int category;
			switch(pushData.getType())
			{
				case "like_to_my_talk":
					category = ID_LIKE;
					break;
				case "follow_to_my_topic":
					category = ID_FOLLOW;
					break;
				case "new_talk_in_talked_topic":
					category = ID_COMMENT;
					break;
				case "new_talk_in_follow_topic":
					category = ID_TOPIC_COMMENT;
					break;
				case "new_talk_in_my_topic":
					category = ID_TOPIC_COMMENT_SUMMARY;
					break;
				case "new_talk_in_talked_thread":
					category = ID_REPLY_TO_YOU;
					break;
				default:
					category = -1;
					break;
			}

			switch(category)
			{
				default:
					builder.setContentText(message);
					break;
				case ID_LIKE:
				case ID_FOLLOW:
				{
					// add summary to like and follow group
					int numberOfLike = countByType(pushDataList, "like_to_my_talk");
					int numberOfFollow = countByType(pushDataList, "follow_to_my_topic");

					// Example: with two likes and one follow in the list, the title is built with
					// 3 and the inbox shows one like line and one follow line.
					String likeMsg = context.getString(R.string.notification_text_got_a_follow_for_talk, numberOfLike);
					String followMsg = context.getString(R.string.notification_text_got_a_follow_for_topic, numberOfFollow);

					if(numberOfLike != 0 && numberOfFollow != 0)
					{
						builder.setContentTitle(context.getString(R.string.notification_summary_text, numberOfLike + numberOfFollow));
						// Creating the style with the builder attaches it to that builder, so no
						// separate setStyle call is needed.
						NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);
						inboxStyle.addLine(likeMsg);
						inboxStyle.addLine(followMsg);
					}
					else
					{
						// The current push is a like or follow, so at least one of the two counts
						// is nonzero here.
						builder.setContentTitle(context.getString(R.string.notification_title_got_follow));
						if(numberOfLike > 0)
							builder.setContentText(likeMsg);
						else
							builder.setContentText(followMsg);
					}

					// Saved only after building, so the current push is counted once, through the
					// in-memory copy added above.
					NotificationStore.savePushData(context, pushData);
					break;
				}
				case ID_COMMENT:
				case ID_TOPIC_COMMENT:
				{
					builder.setContentTitle(context.getString(R.string.notification_title_new_comment));
					builder.setContentText(message);
					NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);

					// Lines come from both comment types across all topics; stored pushes without
					// an alert add no line.
					for(PushData p : pushDataList)
					{
						String type = p.getType();
						if(TextUtils.equals(type, "new_talk_in_talked_topic") || TextUtils.equals(type, "new_talk_in_follow_topic"))
						{
							if(p.hasAlert())
							{
								inboxStyle.addLine(p.getAlert());
							}
						}
					}
					NotificationStore.savePushData(context, pushData);
					break;
				}
				case ID_TOPIC_COMMENT_SUMMARY:
				{
					builder.setContentTitle(context.getString(R.string.notification_title_new_comment_your_topic));
					builder.setContentText(message);

					NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);

					for(PushData p : pushDataList)
					{
						// Only talks in the current push's topic are listed, matching the
						// per-topic id -topicId, so each topic's notification shows its own talks.
						if(pushData.getTopicId() == p.getTopicId())
						{
							String type = p.getType();
							if(TextUtils.equals(type, "new_talk_in_my_topic"))
							{
								String alert = p.getAlert();
								inboxStyle.addLine(alert);
							}
						}
					}
					NotificationStore.savePushData(context, pushData);

					break;
				}
				case ID_REPLY_TO_YOU:
				{
					// Reply pushes are not saved, and each gets a clock-based id, so every reply
					// shows as a separate notification.
					builder.setContentTitle(context.getString(R.string.notification_title_reply_to_you));
					builder.setContentText(message);
					break;
				}
			}
		}
		if(!TextUtils.isEmpty(pushData.getSound()) && TextUtils.equals(pushData.getSound(), "default"))
		{
			// DEFAULT_ALL turns on the default sound, vibration and lights together.
			builder.setDefaults(Notification.DEFAULT_ALL);
		}

		return builder.build();
	}

	/**
	 * Counts the entries whose type equals any of the given names; an empty list gives 0.
	 */
	private int countByType(List<PushData> listData, String ... targetType)
	{
		int cnt = 0;
		for(PushData p : listData)
		{
			for(String name : targetType)
				if(TextUtils.equals(p.getType(), name))
				{
					cnt++;
				}
		}
		return cnt;
	}

	private PendingIntent createPendingIntent(String action, PushData pushData)
	{
		Intent intent = new Intent(action);
		intent.putExtra("pushData", pushData);
		intent.setPackage(context.getPackageName());
		// The notification id is the request code, so pushes sharing an id such as 4 reuse one
		// pending intent, and FLAG_UPDATE_CURRENT replaces its extras with the newest push;
		// FLAG_ONE_SHOT lets it fire once.
		return PendingIntent.getBroadcast(context, getNotificationId(pushData), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
