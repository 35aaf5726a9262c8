/*
 * Shows a vertical list of WOWOW topics or, when there is nothing to show, a message chosen from
 * WowowManager's upcoming or ended topic state. Once the activity exists, a token marked expired
 * is first confirmed with the server, and a successful confirmation stores the returned account
 * data and topic ids in WowowManager before loading continues. The topic ids are fetched in one
 * request, mapped to TopicPage and converted to Topic objects for the adapter. Every request runs
 * on the io scheduler, reports on the main thread and is collected in one CompositeSubscription
 * that is unsubscribed when the view is destroyed. Tapping a row follows the topic if needed and
 * opens its detail screen.
 */
package me.evdezo.android.ui.home.wowow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.okhttp.Response;

import rx.Observer;
import rx.Subscriber;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.api.ApiClient;
import me.evdezo.android.data.api.TopicResponseMapper;
import me.evdezo.android.data.model.Link;
import me.evdezo.android.data.model.Topic;
import me.evdezo.android.data.model.TopicPage;
import me.evdezo.android.data.model.cache.SessionManager;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.JsonWowowPreviewAuth;
import me.evdezo.android.data.model.json.PictureFrame;
import me.evdezo.android.data.model.json.TopicsResponse;
import me.evdezo.android.data.model.json.WowowAuthResponse;
import me.evdezo.android.ui.wowow.WowowLoginResultDialogFragment;
import me.evdezo.android.ui.wowow.WowowManager;
import me.evdezo.android.ui.wowow.WowowTopicActivity;
import me.evdezo.android.utils.AnalyticsTracker;
import me.evdezo.android.utils.CropPostProcessor;
import me.evdezo.android.utils.ErrorHandler;
import me.evdezo.android.utils.SettingsManager;

public class WowowTopicFragment extends Fragment {

    @Bind(R.id.list)
    RecyclerView list;

    @Bind(R.id.empty_text)
    TextView emptyView;

    /**
     * Created in onCreateView with its click hook overridden, so taps on rows reach this fragment.
     */
    private TopicAdapter adapter;
    /**
     * Holds every request this fragment starts. It is created in onActivityCreated, so nothing may
     * add to it earlier, and it is unsubscribed in onDestroyView so no callback touches released
     * views.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;

    public static WowowTopicFragment newInstance() {
        return new WowowTopicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wowow_topic, container, false);
        ButterKnife.bind(this, view);

        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Overrides the adapter's empty click hook. The follow request is only started, not
        // awaited, before WowowTopicActivity is opened for the same topic.
        adapter = new TopicAdapter(getContext()) {
            @Override
            protected void onTopicClick(final Topic topic) {
                toggleLike(topic);
                Intent intent = WowowTopicActivity.createIntent(WowowTopicFragment.this.getActivity(), topic);
                WowowTopicFragment.this.startActivity(intent);
            }
        };
        list.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must exist before any request method below runs, since each adds its subscription here.
        subscriptions = new rx.subscriptions.CompositeSubscription();

        final WowowManager manager = WowowManager.getInstance(getContext());
        // Confirm the stored WOWOW token with the server before loading topics
        if (manager.isTokenExpired()) {
            // The token read here is the one saved back only if the server authorizes it.
            String wowowToken = manager.getWToken();
            Subscription subscription = ApiClient.getService(getContext())
                    .getWowowAuth(SessionManager.getInstance(getContext()).getAppUserId(), wowowToken)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer<WowowAuthResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed or refused confirmation shows the login-result dialog in
                            // its failure form and the empty message; topics are not loaded.
                            WowowLoginResultDialogFragment dialog = WowowLoginResultDialogFragment.newInstance(false);
                            dialog.showDialog(WowowTopicFragment.this.getFragmentManager());
                            updateEmptyView();
                        }

                        @Override
                        public void onNext(WowowAuthResponse wowowAuthResponse) {
                            // When the response carries no preview-auth block, nothing further
                            // happens: neither topics nor the empty message are shown.
                            JsonWowowPreviewAuth auth = wowowAuthResponse.getResources().getWowowPreviewAuth();
                            if (auth != null) {
                                // The auth flag is tracked and stored as the lottery selection
                                // whether it is true or false.
                                AnalyticsTracker.getInstance().trackWowowLoginFinished(auth.isAuth());
                                manager.setSelectedByLottery(auth.isAuth());
                                if (auth.isAuth()) {
                                    // Account details and the allowed topic ids are stored before
                                    // loadTopics runs, because loadTopics reads the ids back from
                                    // WowowManager.
                                    manager.saveWToken(wowowToken);
                                    manager.saveUserId(auth.getUserId());
                                    manager.setMemberId(auth.getMemberId());
                                    manager.saveVcmsUserId(auth.getVcmsUserId());
                                    manager.setTopics(auth.getTopicIds());
                                    loadTopics();
                                } else {
                                    // A refusal is passed to this observer's own onError, so it
                                    // gets the same dialog and empty message as a request failure.
                                    onError(new Throwable("Not Authorized."));
                                }
                            }
                        }
                    });
            subscriptions.add(subscription);
        } else {
            // A token not marked expired goes straight to loading.
            loadTopics();
        }
    }

    /**
     * Fetches only when cached settings exist and WowowManager holds at least one id; in every
     * other case the empty message is shown and no request is made.
     */
    private void loadTopics() {
        if (SettingsManager.getInstance(getContext()).hasCachedSettings()) {
            List<Integer> topicIds = WowowManager.getInstance(getContext()).getTopics();
            if (!topicIds.isEmpty()) {
                fetchTopics(topicIds);
                return;
            }
        }

        updateEmptyView();
    }

    private void fetchTopics(List<Integer> topicIds) {
        // The ids go out as one comma-separated parameter, e.g. [3, 17, 42] becomes "3,17,42"; the
        // second argument is passed as null.
        Subscription subscription = ApiClient.getService(getActivity())
                .getTopicsByIds(TextUtils.join(",", topicIds), null)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .flatMap(new rx.functions.Func1<TopicsResponse, rx.Observable<TopicPage>>() {
                    @Override
                    public rx.Observable<TopicPage> call(TopicsResponse topicsResponse) {
                        return TopicResponseMapper.mapTopics(topicsResponse, WowowTopicFragment.this.getContext());
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<TopicPage>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is reported through ErrorHandler, then the empty message
                        // replaces the list.
                        ErrorHandler.handleError(WowowTopicFragment.this.getContext(), e);
                        updateEmptyView();
                    }

                    @Override
                    public void onNext(TopicPage topicPage) {
                        List<JsonTopic> topics = topicPage.getTopics();
                        // Each emitted page replaces the adapter's whole list; an empty page shows
                        // the empty message instead.
                        if (topics.isEmpty()) {
                            updateEmptyView();
                        } else {
                            List<Topic> list = new ArrayList<>();
                            for (JsonTopic jsonTopic : topics) {
                                Topic topic = new Topic(jsonTopic);
                                list.add(topic);
                            }
                            adapter.setTopics(list);
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * An upcoming topic takes precedence over an ended one, and the general empty text is used
     * when neither holds. The list is hidden in all three cases.
     */
    private void updateEmptyView() {
        WowowManager manager = WowowManager.getInstance(getContext());
        if (manager.hasUpcomingTopic()) {
            emptyView.setText(getString(R.string.home_wowow_tab_empty_topics_in_future));

        } else if (manager.hasEndedTopic()) {
            emptyView.setText(getString(R.string.home_wowow_tab_empty_topics_in_past));

        } else {
            emptyView.setText(getString(R.string.home_wowow_tab_empty));
        }
        emptyView.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
    }

    /**
     * Sends a follow request only for a non-null topic not yet followed. A followed topic is left
     * as it is, so this never unfollows.
     */
    private void toggleLike(final Topic topic) {
        if (topic != null && !topic.isFollowed()) {
            Subscription subscription = ApiClient.getService(getContext())
                    .followTopic(topic.getId())
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // The flag stays false on failure, so a later tap sends the request
                            // again.
                            topic.setFollowed(false);
                            ErrorHandler.handleError(WowowTopicFragment.this.getContext(), e);
                        }

                        @Override
                        public void onNext(Response response) {
                            // The count and flag are changed in place on the Topic held by the
                            // adapter; the adapter is not notified.
                            topic.setFollowedCount(topic.getFollowedCount() + 1);
                            topic.setFollowed(true);
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    @Override
    public void onDestroyView() {
        // Views are cleared and pending requests stopped before the base class tears the view
        // down. All callbacks run on the main thread, so none can run between these two calls.
        ButterKnife.unbind(this);
        subscriptions.unsubscribe();
        super.onDestroyView();
    }

    /**
     * The list is null until setTopics runs, and getItemCount treats null as zero rows.
     */
    class TopicAdapter extends RecyclerView.Adapter<TopicViewHolder> {
        private List<Topic> topics;
        private LayoutInflater inflater;

        /**
         * Empty by default; the fragment's subclass follows the topic and opens it.
         */
        protected void onTopicClick(final Topic topic) {

        }

        public TopicAdapter(final Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the given list itself, not a copy, and redraws every row.
         */
        public void setTopics(final List<Topic> topics) {
            this.topics = topics;
            notifyDataSetChanged();
        }

        @Override
        public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTopicViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(TopicViewHolder holder, int position) {
            bindTopicViewHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return topics == null ? 0 : topics.size();
        }

        public TopicViewHolder createTopicViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so layout parameters declared on the row's root element
            // are not applied.
            final View view = inflater.inflate(R.layout.list_item_topic_wowow, null);
            return new TopicViewHolder(view);
        }

        public void bindTopicViewHolder(final TopicViewHolder holder, int position) {
            final Topic topic = topics.get(position);
            holder.bind(topic);
            // The listener looks up the holder's position at click time rather than the bound
            // position, so a row that has moved still opens the topic it shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTopicClick(topics.get(holder.getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Caches the image, talks-count and title views of one row so binding does not search the
     * hierarchy again.
     */
    class TopicViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private com.facebook.drawee.view.DraweeView imageView;
        private TextView talksCountView;

        public TopicViewHolder(View itemView) {
            super(itemView);

            imageView = (com.facebook.drawee.view.DraweeView) itemView.findViewById(R.id.image);
            talksCountView = (TextView) itemView.findViewById(R.id.talks_count);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }

        /**
         * bindText also binds the image, before it sets the count and title.
         */
        public void bind(final Topic topic) {
            bindText(topic);
        }

        private void bindText(final Topic topic) {
            bindImage(topic);
            talksCountView.setText(String.valueOf(topic.getTalksCount()));
            titleView.setText(topic.getTitle());
        }

        /**
         * Without an image, a frame or a URI, the controller is built from the plain URI, which
         * may be null. Otherwise the request crops to the frame. Both paths enable animation
         * autoplay.
         */
        private void bindImage(Topic topic) {
            Link image = topic.getImage();
            Uri uri = (image == null ? null : image.getUri());
            if (image == null || image.getPictureFrame() == null || uri == null) {
                com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build();
                imageView.setController(controller);

            } else {
                // Crop the image to the frame given with it
                PictureFrame frame = image.getPictureFrame();

                // The frame's x, y, w and h go to CropPostProcessor, which Fresco applies to the
                // decoded image.
                com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(uri)
                        .setPostprocessor(new CropPostProcessor(frame.getX(), frame.getY(), frame.getW(), frame.getH()))
                        .build();

                com.facebook.drawee.backends.pipeline.PipelineDraweeController controller = (com.facebook.drawee.backends.pipeline.PipelineDraweeController) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setAutoPlayAnimations(true)
                        .build();
                imageView.setController(controller);
            }
        }
    }
}
