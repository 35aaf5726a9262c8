/*
 * Shows the user's push notification settings as a checkable list and sends each toggle to the
 * server. onCreate binds the views and creates the shared CompositeSubscription before
 * loadNotifications fetches the settings on an io thread; the response then builds the adapter on
 * the main thread. Taps on a row or its check box reach the adapter's applySetting, which the
 * activity overrides to log analytics and then call setNotificationEnabled. That method sends an
 * update or delete request whose subscription joins the same set. Back, home and destroy all
 * unsubscribe that set, cancelling any request still in flight.
 */
package me.evdezo.android.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.EvdezoApi;
import me.evdezo.android.data.model.json.SettingsNotification;
import me.evdezo.android.data.model.json.SettingsNotificationResponse;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.utils.AnalyticsTracker;

public class SettingsNotificationActivity extends BaseActivity {

    /**
     * Only the target class is set; the screen takes no extras.
     */
    public static Intent createIntent(Context context){
        return new Intent(context, SettingsNotificationActivity.class);
    }

    /**
     * Assigned by ButterKnife.bind in onCreate; the list has no adapter until the settings request
     * returns.
     */
    @Bind(R.id.settings_notification) ListView settingsNotificationView;

    /**
     * Backing list handed to the adapter, so the adapter shows exactly the entries
     * showNotifications appends here.
     */
    private List<SettingsNotification> notifications = new ArrayList<>();
    private CompositeSubscription subscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notification);

        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // loadNotifications and setNotificationEnabled add every request to this set, so it has to
        // be assigned before the first request. Back, home and destroy cancel whatever it still holds.
        subscriptions = new CompositeSubscription();

        loadNotifications();
    }

    @Override
    protected void onDestroy() {
        // Cancels every request still held. Once unsubscribed, a CompositeSubscription also
        // unsubscribes anything added to it afterwards.
        subscriptions.unsubscribe();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Unsubscribe pending requests off the main thread
                Observable.create(new Observable.OnSubscribe() {
                    @Override
                    public void call(Object o) {
                        // The raw OnSubscribe receives the subscriber as Object, so it is cast
                        // before use.
                        subscribe((Subscriber) o);
                    }

                    public void subscribe(Subscriber subscriber) {
                        subscriptions.unsubscribe();
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.io()).subscribe();
                // Logs the back tap, then closes the screen directly with finish(), which does not
                // go through onBackPressed and its own unsubscribe.
                AnalyticsTracker.getInstance().trackBack();
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // Unsubscribe pending requests off the main thread
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribe((Subscriber) o);
            }

            public void subscribe(Subscriber subscriber) {
                subscriptions.unsubscribe();
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
        // super.onBackPressed finishes the activity. The later unsubscribe in onDestroy then has
        // nothing left to cancel.
        super.onBackPressed();
    }

    /**
     * Runs once, from onCreate. The single response reaches onNext on the main thread, where it
     * fills the list and installs the adapter. A failure goes to the shared error handler, and the
     * list is left without an adapter.
     */
    private void loadNotifications(){

        subscriptions.add(ApiClient.getService(this)
                .getPushSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SettingsNotificationResponse>() {

                    @Override
                    public void onNext(SettingsNotificationResponse settingsNotificationResponse) {
                        showNotifications(settingsNotificationResponse);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        me.evdezo.android.utils.ErrorHandler.handleError(SettingsNotificationActivity.this, e);
                    }

                    public void showNotifications(SettingsNotificationResponse response){

                        // Entries are appended in the order the server sends them; only the id
                        // check below filters any out.
                        for(SettingsNotification notification : response.getResources().getSettingsNotifications()){
                            // Do not diplay notification id 1
                            if(notification.getId() == 1){
                                continue;
                            }

                            notifications.add(notification);
                        }

                        // Built on the same list object, so the rows follow the filtered entries.
                        // The base applySetting only logs analytics; this override keeps that call
                        // and then sends the change to the server.
                        SettingsNotificationAdapter pushSettingsAdapter = new SettingsNotificationAdapter(SettingsNotificationActivity.this, notifications){
                            @Override
                            protected void applySetting(SettingsNotification notification, boolean enabled) {
                                super.applySetting(notification, enabled);
                                setNotificationEnabled(notification.getId(), notification.getName(), enabled);
                            }
                        };
                        // The rows appear only once the adapter is set, and observeOn above puts
                        // this call on the main thread.
                        settingsNotificationView.setAdapter(pushSettingsAdapter);
                    }
                }));

    }

    /**
     * Picks the request from enabled: true sends updatePushSetting and false sends
     * deletePushSetting, both keyed by the notification id. The name and the flag are captured for
     * the analytics call, which runs only after a response arrives.
     */
    private void setNotificationEnabled(final int notificationId, final String name, final boolean enabled){

        EvdezoApi service = ApiClient.getService(this);

        Observable<Response> response = enabled ? service.updatePushSetting(notificationId) : service.deletePushSetting(notificationId);

        Subscription subscription = response.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response>() {
                    @Override
                    public void onNext(Response response) {
                        // onNext runs once the server answers, so the tap is logged only for
                        // requests that were neither cancelled nor routed to onError.
                        onSettingSaved(response);
                    }

                    @Override
                    public void onCompleted(){

                    }

                    @Override
                    public void onError(Throwable e) {
                        me.evdezo.android.utils.ErrorHandler.handleError(SettingsNotificationActivity.this, e);
                    }

                    // The response body is not read; its arrival alone triggers the analytics
                    // event.
                    public void onSettingSaved(Response response){
                        AnalyticsTracker.getInstance()
                                .trackSettingNotificationTapped(name, enabled);
                    }
                });

        // Adding the request to the shared set lets back, home or destroy cancel it before it
        // finishes.
        subscriptions.add(subscription);

    }



    /**
     * Each row shows a setting's description and a check box that is checked unless the setting is
     * silent. Taps call applySetting with the check box state from before the tap.
     */
    static class SettingsNotificationAdapter extends ArrayAdapter<SettingsNotification> {

        private final LayoutInflater inflater;
        /**
         * A description longer than 18 characters after trimming shrinks its row text. The int
         * length is compared with this Float after unboxing.
         */
        private static Float textSizeThreshold = 18f;

        public SettingsNotificationAdapter(Context context, List<SettingsNotification> objects) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the ArrayAdapter default.
            super(context, 0, objects);

            inflater = LayoutInflater.from(context);
        }

        /**
         * Hook called from both click listeners with the state from before the tap. The base
         * version only logs analytics, so an override must call super to keep that event.
         */
        protected void applySetting(SettingsNotification notification, boolean enabled){
            AnalyticsTracker.getInstance()
                    .trackSwitchedPushSetting(notification.getName(), enabled);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Fetched by position on every call, so the listeners below capture this entry rather
            // than the one a recycled view showed before.
            final SettingsNotification notification = getItem(position);

            // A fresh row is inflated and given a ViewHolder stored in its tag. A recycled row
            // reuses its holder, so its text size, text and listeners are all overwritten below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_setting_notification, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String notificationName = notification.getDescription();

            // A description longer than the threshold shrinks the text size in proportion
            if(notificationName.trim().length() > textSizeThreshold){
                // The row's original size is scaled by threshold over length, so a
                // 24-character description at 36 px becomes 36 × 18 / 24 = 27 px. The check uses
                // the trimmed length, but the ratio uses the full length.
                holder.settingNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize * (textSizeThreshold / notificationName.length()));
            } else {
                // Resetting to the stored size is needed because a recycled row may still carry a
                // shrunken size from a long description.
                holder.settingNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);
            }

            holder.settingNameView.setText(notificationName);
            // A silent notification is shown unchecked
            holder.settingsNotificationChecked.setChecked(!notification.isSilent());

            // Final copy so the anonymous listeners can capture the holder.
            final ViewHolder finalHolder = holder;
            // Replacing the listener on every getView call stops a recycled row from acting on its
            // previous entry. For a checked row, enabled is true, the box becomes unchecked, and
            // applySetting receives true.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read the state before toggling the check box by hand
                    boolean enabled = finalHolder.settingsNotificationChecked.isChecked();
                    finalHolder.settingsNotificationChecked.setChecked(!enabled);
                    // Set the notification as enabled/disabled
                    applySetting(notification, enabled);
                }
            });

            // A CheckBox toggles itself before onClick runs, so negating isChecked recovers the
            // state before the tap. A box going from checked to unchecked reads false here, and
            // applySetting receives true, the same value the row listener sends.
            holder.settingsNotificationChecked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CheckedView status is now inverted
                    boolean enabled = finalHolder.settingsNotificationChecked.isChecked();
                    // Set the notification as enabled/disabled
                    applySetting(notification, !enabled);
                }
            });

            return convertView;
        }

        /**
         * Holds a row's views and the name view's original text size, which the shrinking rule
         * always scales from.
         */
        public static class ViewHolder {
            @Bind(R.id.settings_notification_name) TextView settingNameView;
            @Bind(R.id.settings_notification_checked) CheckBox settingsNotificationChecked;

            /**
             * Read in pixels from the freshly inflated layout, before any row changes it; getView
             * passes it back with COMPLEX_UNIT_PX so the units match.
             */
            float defaultTextSize;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
                // Must come after bind, because settingNameView is null until then.
                defaultTextSize = settingNameView.getTextSize();
            }
        }
    }

}
