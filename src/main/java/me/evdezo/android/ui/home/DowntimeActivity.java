/*
 * Displays a server downtime notice. onCreate reads the status from the intent and fills in the
 * image, header and message, and the button opens the status URL. The first onResume only records
 * that the screen has been shown. Any later resume, such as coming back from the opened link, and
 * any back press replace this screen with MainActivity.
 */
package me.evdezo.android.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import me.evdezo.android.R;
import me.evdezo.android.data.model.json.EvdezoStatus;
import me.evdezo.android.ui.common.BaseActivity;

/**
 * Shown while the server reports downtime. Everything it displays comes from the EvdezoStatus
 * passed in the intent.
 */
public class DowntimeActivity extends BaseActivity {

    /**
     * False until the first onResume, so that onResume can tell the first display apart from a
     * return to the screen.
     */
    private boolean resumed = false;

    private EvdezoStatus status;

    @Bind(R.id.maintenance_image)
    ImageView maintenanceImageView;

    @Bind(R.id.maintenance_header)
    TextView maintenanceHeaderView;

    @Bind(R.id.maintenance_message)
    TextView maintenanceMessageView;


    /**
     * The extra key must match the one read in onCreate; the status travels as a Serializable.
     */
    public static Intent createIntent(Context context, EvdezoStatus status) {
        Intent intent = new Intent(context, DowntimeActivity.class);
        intent.putExtra("evdezo_server_status", status);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downtime);
        ButterKnife.bind(this);

        // The intent must carry a status, because the lines below call its getters with no null
        // check.
        status = (EvdezoStatus) getIntent().getSerializableExtra("evdezo_server_status");

        //画像の読み込み
        Uri imageUrl = Uri.parse(status.getImageUrl());
        Picasso p = Picasso.with(this);
        // Dropping Picasso's cached copy makes the image load fresh, so a new picture under the
        // same URL is shown.
        p.invalidate(imageUrl);
        p.load(imageUrl).into(maintenanceImageView);

        //テキストの描画
        maintenanceHeaderView.setText(status.getHeader());
        maintenanceMessageView.setText(status.getMessage());
    }

    @OnClick(R.id.maintenance_twitter)
    void onClickedMaintenanceTwitterButton() {
        if (status != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(status.getUrl()));
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: create then resume sets the flag. Leaving for the browser and coming back gives
        // a second resume, which finishes this screen and opens MainActivity with no status.
        if (resumed) {
            finish();
            startActivity(MainActivity.createIntent(this, null));
        }

        resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        startActivity(MainActivity.createIntent(this, null));
    }
}
