/*
 * Turns a media player's state into analytics hits sent through LogicaTracker: explicit events go
 * to "track", periodic beacons go to "beacon", and 25/50/75 percent milestones go to "track".
 * Timer threads do not send directly; they post the beacon and milestone tasks to a Handler made
 * on the thread that built the object, so sending happens there. buildParams merges extras, the
 * event, the position "s", a timestamp and play time "pt". pt comes from a clock that a play event
 * starts and that stop-like events add to. setProgressSource should come before startTimer,
 * because a beacon with no source calls reset and stops the timers.
 */
package jp.melrovio.logica.media;

import android.os.Handler;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.melrovio.logica.analytics.LogicaTracker;

public class PlaybackTracker {

	/**
	 * Each value is the string sent as "event"; END's "ended" also makes LogicaTracker.send clear
	 * the psid.
	 */
	public enum PlayerEvent {
		END("ended"), LOAD("load"), LOADED("loaded"), PAUSE("pause"), SEEKSTART("seekStart"), SEEKEND("seekEnd"), FULLSCREEN(
				"fullscreen"), EXITFULLSCREEN("exitFullscreen"), MUTE("mute"), UNMUTE("unmute"), PAUSEDFORAD("pausedForAd"), PLAY("play"), ERROR(
				"error"), SUSPEND("suspend"), DISPOSE("dispose"), DISMISS("dissmiss");

		private String value;

		PlayerEvent(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/* マイルストーンの値 */
	private double lastMilestone;
	/* 追加分の値 */
	private HashMap<String, String> extras;
	/* タイマー */
	private Timer timer;
	/**
	 * new Handler() binds to the constructing thread's Looper, so that thread must have one.
	 */
	private Handler handler;
	/* 渡す側の値を取得するために */
	private ProgressSource progressSource;

	/* pt用 */
	private Date playStartTime;
	/**
	 * Whole seconds added up over play-to-stop segments; cleared when an END event is handled.
	 */
	private long playedTime;
	/**
	 * Set on the first play only and never cleared in this class; beacon pt is measured from it.
	 */
	private Date firstPlayTime;
	private long elapsedPlayTime;

	private final LogicaTracker tracker;

	private Runnable beaconTask = new Runnable() {
		public void run() {
			if (progressSource != null) {
				// The position is truncated to whole seconds and sent as "s".
				long time = progressSource.getCurrentTimeMs() / 1000L;
				sendBeacon(time);
			} else {
				// Without a source, the timers are stopped and the session is reset.
				reset();
			}
		}
	};

	private Runnable milestoneTask = new Runnable() {
		public void run() {
			if (progressSource != null) {
				// Example: current 30 s and total 100 s give 0.30, which passes 0.25 while
				// lastMilestone is 0, so "25" is sent.
				double current = progressSource.getCurrentTimeMs() / 1000L;
				double total = progressSource.getDurationTimeMs() / 1000L;
				if (current != 0 && total != 0) {
					BigDecimal milestone = new BigDecimal(current / total);
					double set = milestone.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

					// Thresholds are checked from highest to lowest, so each tick sends at most
					// one milestone. lastMilestone takes the rounded ratio, so a jump from 0 to
					// 0.80 sends only "75" and later skips "50" and "25".
					if (set > 0.75 && lastMilestone < 0.75) {
						lastMilestone = set;
						trackMilestone("75");
					} else if (set > 0.5 && lastMilestone < 0.5) {
						lastMilestone = set;
						trackMilestone("50");
					} else if (set > 0.25 && lastMilestone < 0.25) {
						lastMilestone = set;
						trackMilestone("25");
					}
				}
			}
		}
	};

	/**
	 * A null argument leaves existing extras as they are, or creates an empty map on the first
	 * call; otherwise the old entries are replaced.
	 */
	public void setExtras(Map<String, String> params) {
		if (extras == null) {
			extras = new HashMap<String, String>();
		} else if (params != null) {
			extras.clear();
		}
		if (params != null) {
			extras.putAll(params);
		}
	}

	private void sendBeacon(long time) {
		// ビーコン送信
		HashMap<String, String> params = buildParams(null, null, time, true);
		if (tracker != null) {
			tracker.send(params, "beacon");
		}
	}

	public void trackEvent(String event, long time) {
		HashMap<String, String> params = buildParams(null, event, time, false);
		if (tracker != null) {
			tracker.send(params, "track");
		}
	}

	/**
	 * The caller's map is extended in place.
	 */
	void trackEventWithParams(HashMap<String, String> params, String event, long time) {
		params = buildParams(params, event, time, false);
		if (tracker != null) {
			tracker.send(params, "track");
		}
	}

	/**
	 * Extras are put first, so event, s and ts replace any extra with the same key; a time of -1
	 * leaves out "s", and ts is in epoch seconds.
	 */
	HashMap<String, String> buildParams(HashMap<String, String> params, String event, long time, boolean isBeacon) {
		if (params == null) {
			params = new HashMap<String, String>();
		}

		if (extras != null) {
			params.putAll(extras);
		}

		if (event != null) {
			params.put("event", event);
		}

		if (time != -1) {
			params.put("s", String.valueOf(time));
		}

		params.put("ts", String.valueOf(System.currentTimeMillis() / 1000L));

		updatePlayTime(event, params, isBeacon);

		return params;
	}

	/**
	 * Only PAUSE, END, SUSPEND, DISPOSE and the literal "dismiss" add to playedTime, and only
	 * while a play segment is open.
	 */
	private void updatePlayTime(String event, HashMap<String, String> params, boolean isBeacon) {

		if (PlayerEvent.PAUSE.getValue().equals(event) || PlayerEvent.END.getValue().equals(event) || PlayerEvent.SUSPEND.getValue().equals(event)
				|| "dismiss".equals(event) || PlayerEvent.DISPOSE.getValue().equals(event)) {
			// 実際に再生があった時のみ時間を計測する
			try {
				if (playStartTime != null) {
					Date date = new Date();
					// Example: a pause 12.7 s after play adds 12, since integer division drops the
					// fraction.
					playedTime = playedTime + ((date.getTime() - playStartTime.getTime()) / 1000L);
					playStartTime = null;
					if (playedTime > 0) {
						params.put("pt", String.valueOf(playedTime));
					}
				}
			} catch (Exception e) {
				// ignoring
			}
		} else if (PlayerEvent.PLAY.getValue().equals(event)) {
			// プレイ時間開始
			playStartTime = new Date();
			if (firstPlayTime == null) {
				firstPlayTime = new Date();
			}
		} else if (isBeacon && tracker.getBeaconPtSend()) {
			// ビーコン用のpt設定
			if (firstPlayTime != null) {
				Date nowDate = new Date();
				elapsedPlayTime = (nowDate.getTime() - firstPlayTime.getTime()) / 1000L;
				if (elapsedPlayTime > 0) {
					params.put("pt", String.valueOf(elapsedPlayTime));
				}
			}
		}

		// The reset comes after pt has been put, so the "ended" hit still reports the total and
		// the next play starts from zero.
		if (PlayerEvent.END.getValue().equals(event)) {
			playStartTime = null;
			playedTime = 0;
		}
	}

	public void startTimer() {
		// A second call does nothing until stop has cleared the timer.
		if (timer == null) {
			timer = new Timer();
			if (tracker != null) {
				// Beacons default to every 10 s, and the first one fires after 10 ms.
				int span = 10000;
				if (tracker.getLogSpan() > 0) {
					span = tracker.getLogSpan();
				}
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						if (handler != null) {
							handler.post(beaconTask);
						}
					}
				}, 10, span);
			}
			// The milestone check runs every second from 1 s on, and it is scheduled even when
			// there is no tracker.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (handler != null) {
						handler.post(milestoneTask);
					}
				}
			}, 1000,
					1000);
		}
	}

	public void reset() {
		stop(true);
	}

	/**
	 * A cancelled Timer cannot be reused, so it is dropped and startTimer makes a new one.
	 * reset=false keeps the psid, and lastMilestone goes back to 0 so milestones can fire again.
	 */
	public void stop(boolean reset) {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (tracker != null) {
			if (reset) {
				tracker.resetSession();
			}
		}
		lastMilestone = 0.0;
	}

	/**
	 * @param percentage
	 */
	private void trackMilestone(String percentage) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("percentage", percentage);
		// progressSource is read without a check; it is called only from milestoneTask after that
		// task has checked for null.
		trackEventWithParams(params, "milestone", progressSource.getCurrentTimeMs() / 1000L);
	}

	/* データ取得用のインターフェース */
	public interface ProgressSource {
		public long getCurrentTimeMs();

		public long getDurationTimeMs();
	}

	/* トラッカーセット */
	public PlaybackTracker(LogicaTracker tracker) {
		this.tracker = tracker;
		handler = new Handler();
	}

	public String getPsid() {
		return tracker.getPsid();
	}

	public void setProgressSource(ProgressSource ps) {
		progressSource = ps;
	}

	public void putExtra(String key, String value) {
		// Ignored until setExtras has created the map.
		if (extras != null) {
			extras.put(key, value);
		}
	}
}
