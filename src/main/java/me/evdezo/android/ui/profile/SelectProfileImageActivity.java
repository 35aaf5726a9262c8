/*
 * Lets the user pick a profile picture from the face picture list in the client settings and
 * returns its URL to the caller. onCreate binds the views, sets the grid's tap handler and starts
 * the settings request, keeping the progress view visible meanwhile. A response fills the grid
 * through ProfileImageAdapter; an error hides the progress view and goes to ErrorHandler. A tap
 * returns the item's URL as profile_image_url with RESULT_OK and finishes, while the Up button
 * finishes without calling setResult. The single subscription is released in onDestroy.
 */
package me.evdezo.android.ui.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import rx.Observer;
import rx.subscriptions.Subscriptions;
import rx.Subscriber;
import rx.Subscription;

import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.model.json.FacePictureInfo;
import me.evdezo.android.data.model.json.SettingsResponse;
import me.evdezo.android.ui.common.BaseActivity;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.ErrorHandler;

public class SelectProfileImageActivity extends BaseActivity {

    @Bind(R.id.progress)
    View progressBar;

    @Bind(R.id.grid)
    GridView gridView;

    /**
     * Starts as an empty subscription so the field is never null before loadProfileImages assigns
     * the real one.
     */
    private Subscription subscription = Subscriptions.empty();

    public static Intent createIntent(Context context) {
        return new Intent(context, SelectProfileImageActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_iamge);
        ButterKnife.bind(this);

        // getSupportActionBar can return null, so the Up arrow is enabled only when a bar exists.
        // Its taps arrive as android.R.id.home below.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because the grid's only adapter is ProfileImageAdapter, whose
                // items are FacePictureInfo.
                FacePictureInfo item = (FacePictureInfo) parent.getItemAtPosition(position);
                String url = item.getUrl();

                Intent intent = new Intent();
                intent.putExtra("profile_image_url", url);
                // The result must be set before finish so the caller receives the URL together
                // with RESULT_OK.
                setResult(RESULT_OK, intent);
                AnalyticsTracker.getInstance().trackProfileIconSelected();
                finish();
            }
        });

        loadProfileImages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean hasHandled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is treated as back: it is tracked and finished without setResult, so no
                // picked URL is returned.
                AnalyticsTracker.getInstance().trackBack();
                finish();
                hasHandled = true;
                break;
            default:
                hasHandled = super.onOptionsItemSelected(item);
                break;
        }
        return hasHandled;
    }

    @Override
    protected void onDestroy() {
        // Unsubscribe right away on the calling thread, before the activity goes away
        rx.Observable.create(new rx.Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                subscription.unsubscribe();
                subscriber.onCompleted();
            }
        }).subscribe();
        super.onDestroy();
    }

    private void loadProfileImages() {
        // Stays visible until a response or an error arrives; onNext and onError each hide it.
        progressBar.setVisibility(View.VISIBLE);
        rx.Observable<SettingsResponse> observable = ApiClient.getService(this)
                .getClientSettings()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        subscription = observable.subscribe(new Observer<SettingsResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                ErrorHandler.handleError(SelectProfileImageActivity.this, e);
            }

            @Override
            public void onNext(SettingsResponse response) {
                showProfileImages(response);
            }

            private void showProfileImages(SettingsResponse response) {
                progressBar.setVisibility(View.GONE);

                // The grid shows this list exactly, one cell per FacePictureInfo in list order.
                List<FacePictureInfo> items = response.getResources().getSettings().getFacePictureInfoList();
                gridView.setAdapter(new ProfileImageAdapter(SelectProfileImageActivity.this, items));
            }
        });
    }


    /**
     * Passes resource id 0 because getView inflates list_item_profile_image itself instead of
     * relying on ArrayAdapter's default row.
     */
    static class ProfileImageAdapter extends ArrayAdapter<FacePictureInfo> {

        private final LayoutInflater inflater;

        public ProfileImageAdapter(Context context, List<FacePictureInfo> objects) {
            super(context, 0, objects);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated and bound only for a new cell; a recycled convertView already
            // carries its ViewHolder in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_profile_image, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FacePictureInfo info = getItem(position);
            String imageUrl = info.getUrl();
            // A null or empty URL becomes a null Uri instead of being parsed.
            Uri imageUri = TextUtils.isEmpty(imageUrl) ? null : Uri.parse(imageUrl);
            holder.imageView.setImageURI(imageUri);

            return convertView;
        }


        /**
         * Keeps the bound image view so recycled rows skip the view lookup.
         */
        public static class ViewHolder {
            @Bind(R.id.image)
            SimpleDraweeView imageView;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

}
