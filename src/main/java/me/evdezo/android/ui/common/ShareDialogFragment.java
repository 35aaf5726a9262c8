package me.evdezo.android.ui.common;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.b.ab;
import android.support.v4.b.bg;
import android.support.v4.b.v;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import me.evdezo.android.R;
import me.evdezo.android.utils.ShareIntents;

/**
 * show a dialog where you can share contents to several services.
 */
public class ShareDialogFragment extends v {

    /**
     * Set from the arguments when the dialog is built. Without arguments topicId stays 0 and
     * topicTitle null.
     */
    private int topicId;
    private String topicTitle;

    /**
     * The keys "topic_id" and "topic_title" must match the ones read back in c.
     */
    public static ShareDialogFragment newInstance(int topicId, String topicTitle) {
        ShareDialogFragment f = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putInt("topic_id", topicId);
        args.putString("topic_title", topicTitle);
        f.g(args);
        return f;
    }

    /**
     * No arguments: the empty title makes the share buttons use the generic intents, and the
     * copied link uses topic id 0.
     */
    public static ShareDialogFragment newEmptyInstance() {
        ShareDialogFragment f = new ShareDialogFragment();
        return f;
    }

    @OnClick({
            R.id.share_twitter,
            R.id.share_line,
            R.id.copy_link,
            R.id.share_other
    })
    public void onShareClicked(View v) {
        // Every id except the first three, share_other included, goes to shareOther.
        switch (v.getId()) {
            case R.id.share_twitter:
                shareToTwitter();
                break;
            case R.id.share_line:
                shareToLine();
                break;
            case R.id.copy_link:
                copyToClipboard(ShareIntents.getTopicUrl(j(), topicId));
                Toast.makeText(ShareDialogFragment.this.k(), R.string.copied_to_clip_board, Toast.LENGTH_SHORT).show();
                break;
            default:
                shareOther();
                break;
        }
    }

    public void copyToClipboard (String text) {
        ClipboardManager clipboard = (ClipboardManager) k().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData.Item item = new ClipData.Item(text);
        // text/uri-list marks the clip as a link, and "text_data" is its label.
        String[] mimeTypes = {"text/uri-list"};
        ClipData clip = new ClipData(new ClipDescription("text_data", mimeTypes), item);
        clipboard.setPrimaryClip(clip);
    }

    public void shareToTwitter() {
        if(ShareIntents.isPackageInstalled(0, j())) {
            a(TextUtils.isEmpty(topicTitle) ? //without a title, share the generic intent instead of the topic
                    ShareIntents.createTextShareIntent(j())
                    : ShareIntents.createTopicShareIntent(j(), topicId, topicTitle));
        } else {
            Toast.makeText(ShareDialogFragment.this.k(), R.string.not_installed_twitter, Toast.LENGTH_SHORT).show();
        }
    }

    public void shareToLine() {
        if (ShareIntents.isPackageInstalled(1, j())) {
            a(TextUtils.isEmpty(topicTitle) ? //without a title, share the generic intent instead of the topic
                    ShareIntents.createLineDefaultIntent(j())
                    : ShareIntents.createLineTopicIntent(j(), topicId, topicTitle));
        } else {
            Toast.makeText(ShareDialogFragment.this.k(), R.string.not_installed_line, Toast.LENGTH_SHORT).show();
        }
    }

    public void shareOther() {
        bg.a.a(k())
                .a((CharSequence) ShareIntents.getTopicShareText(j(), topicId, topicTitle))
                .a("text/plain")
                .c();
    }

    /**
     * Reads the arguments before binding, so the click handlers see the topic. A missing title
     * becomes "", which selects the generic intents.
     */
    @Override
    public Dialog c(Bundle savedInstanceState) {
        Bundle args = i();
        if (args != null) {
            topicId = args.getInt("topic_id", 0);
            topicTitle = args.getString("topic_title", "");
        }

        View rootView = LayoutInflater.from(k()).inflate(R.layout.fragment_share_dialog, null);
        // Pairs with the unbind in g().
        ButterKnife.bind(this, rootView);
        return new android.support.v7.app.b.a(k())
                .b(rootView)
                .a("Cancel", null)
                .b();
    }

    @Override
    public void g() {
        super.g();
        ButterKnife.unbind(this);
    }

    public void showDialog(ab fm) {
        a(fm, "ShareDialogFragment");
    }
}
