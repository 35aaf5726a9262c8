/*
 * Sends this device's Firebase instance-id token to the app server when Firebase reports a
 * refreshed token, and once more each time the service is created. The token is only sent while
 * the session holds a non-empty auth token. The request runs on an io thread, is resubscribed on
 * errors through retryPolicy, and the service stops itself once a response arrives on the main
 * thread.
 */
package me.evdezo.android.push;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.squareup.okhttp.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.cache.SessionManager;

/**
 * Push ID 관련
 * 토큰을 서버에 전송
 */
public class EvdezoNotificationInstanceIdService extends FirebaseInstanceIdService
{
	@Override
	public void onTokenRefresh()
	{
		// getToken can return null before a token has been assigned, and then nothing is sent
		// until the next refresh or service start.
		final String token = FirebaseInstanceId.getInstance().getToken();
		if(token != null)
			registerToken(token);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Calling the refresh handler here re-sends the current token on every service start, not
		// only when Firebase rotates it.
		onTokenRefresh();
	}

	private void registerToken(String token)
	{
		// Without a logged-in session the token is not stored anywhere, so it only reaches the
		// server on a later refresh or service start.
		if(!TextUtils.isEmpty(SessionManager.getInstance(this).getAuthToken()))
		{
			ApiClient.getService(this)
							 .registerNotificationToken(token)
							 .retryWhen(new retryPolicy())
							 .subscribeOn(Schedulers.io())
							 .observeOn(AndroidSchedulers.mainThread())
							 .subscribe(new Action1<Response>()
							 {
								 @Override
								 public void call(Response response)
								 {
									 stopSelf();
								 }
							 });
		}
	}

	private static class retryPolicy implements Func1<Observable<? extends Throwable>, Observable<?>>
	{
		@Override
		public Observable<?> call(Observable<? extends Throwable> observable)
		{
			// Each error that passes through this handler triggers a resubscription, and take
			// stops passing them on after three.
			return observable.take((3));
		}
	}
}
