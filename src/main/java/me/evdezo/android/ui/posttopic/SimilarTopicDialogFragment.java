/*
 * Shows topics similar to a draft before it is posted, in a two-column grid, and lets the user
 * post anyway or cancel. newInstance stores the draft in the arguments. onAttach reads it back
 * along with an optional DismissListener host. onCreateDialog binds the views, builds the adapter
 * and layout manager, and fills the list from the draft's topics. Cancel notifies the listener
 * before closing; force post only closes.
 */
package me.evdezo.android.ui.posttopic;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Collection;

import me.evdezo.android.R;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.TopicDraft;
import me.evdezo.android.ui.common.SpacingItemDecoration;
import me.evdezo.android.ui.common.TopicLayoutAdapter;
import me.evdezo.android.ui.topic.TopicActivity;
import me.evdezo.android.ui.view.HeartView;
import me.evdezo.android.utils.AnalyticsTracker;

public class SimilarTopicDialogFragment extends DialogFragment {

    public interface DismissListener {
        void onDismissRequested();
    }

    /**
     * Null unless the host activity implements DismissListener; only the cancel button uses it.
     */
    private DismissListener listener;

    @Bind(R.id.list)
    RecyclerView list;

    private TopicLayoutAdapter adapter;
    private RecyclerView.ItemDecoration itemDecoration;

    /**
     * Read from the arguments in onAttach; onCreateDialog dereferences it, so the fragment has to
     * be created through newInstance.
     */
    private TopicDraft draft;
    /**
     * Reads the adapter field at call time, so it is only valid after onCreateDialog() has created the adapter.
     * The grid has 2 columns, so a span of 2 is a full row.
     */
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // View type 0 takes one column, every other type spans both columns
            return adapter.getItemViewType(position) == 0 ? 1 : 2;
        }
    };

    /**
     * The draft travels in the arguments Bundle, so TopicDraft must be Serializable. The key must
     * match the one read in onAttach(Activity).
     */
    public static SimilarTopicDialogFragment newInstance(TopicDraft draft) {
        SimilarTopicDialogFragment f = new SimilarTopicDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("extra_topic_draft", draft);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof DismissListener) {
            listener = (DismissListener) activity;
        }

        // Arguments survive fragment recreation, so the draft is read again each time the fragment
        // attaches.
        if (getArguments() != null) {
            draft = (TopicDraft) getArguments().getSerializable("extra_topic_draft");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View content = inflater.inflate(R.layout.fragment_similar_topic, null, false);
        ButterKnife.bind(this, content);

        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Evdezo_SimilarTopic);
        dialog.setContentView(content);

        // The decoration is built here and added to the list in setupLayoutManager.
        itemDecoration = new SpacingItemDecoration(getResources());

        // Tapping a topic is reported to analytics and then opens TopicActivity for it, started
        // from this fragment.
        adapter = new TopicLayoutAdapter(getActivity()) {
            @Override
            protected void trackTopicView(Topic topic) {
                AnalyticsTracker.getInstance().trackTopicTappedSynchro(
                        topic.getId(), topic.isFollowed(), topic.isFollowed());

                SimilarTopicDialogFragment.this.startActivity(TopicActivity.intentForTopic(SimilarTopicDialogFragment.this.getActivity(), topic));
            }

            @Override
            protected void onHeartClicked(HeartView heartView, Topic topic) {
                super.onHeartClicked(heartView, topic);
            }
        };
        // The layout manager and decoration are attached before the adapter and its items reach
        // the list.
        setupLayoutManager();
        list.setAdapter(adapter);

        // The raw Collection cast hands the draft's topics to addItems whatever their declared
        // element type.
        adapter.addItems((Collection) draft.getTopics());

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Clears the bound list field so the fragment holds no view reference after its view is
        // destroyed.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    private void setupLayoutManager() {
        // With the cache on, GridLayoutManager reuses span indexes it already computed. Example on
        // two columns: two type-0 items then another type take spans 1, 1 and 2, so the third
        // starts a new full-width row.
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(itemDecoration);
    }

    @OnClick(R.id.force_post)
    void onForcePostClicked() {
        // Only closes the dialog; unlike cancel, the listener is not told.
        dismiss();
    }

    @OnClick(R.id.cancel)
    void onCancelClicked() {
        // The listener is told before dismissing, while the fragment is still attached.
        if (listener != null) {
            listener.onDismissRequested();
        }
        dismiss();
    }

    public void showDialog(FragmentManager manager) {
        super.show(manager, "AttachTopicImageDialogFragment");
    }
}
