/*
 * Fills a RecyclerView with topic thumbnails, placing up to twelve topics at chosen positions and
 * leaving the other positions without an image. setTopics repeats the given list until it holds
 * more than twelve entries. onBindViewHolder maps each adapter position to a topic index and loads
 * that topic's image with Fresco, cropped to its picture frame when one is given.
 */
package me.evdezo.android.ui.profile;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.model.Link;
import me.evdezo.android.data.model.json.JsonTopic;
import me.evdezo.android.data.model.json.PictureFrame;
import me.evdezo.android.utils.CropPostProcessor;

public class TopicCircleLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private List<JsonTopic> topics = new ArrayList<>();

    public TopicCircleLayoutAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_topic_circle, parent, false);
        return new TopicThumbnailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicThumbnailViewHolder topicViewHolder = (TopicThumbnailViewHolder) holder;
        if (topics == null || topics.isEmpty()) {
            return;
        }

        JsonTopic topic = getTopicAt(position);
        if (topic != null) {
            loadTopicImage(topicViewHolder.topicImageView, topic);
        }
    }

    private JsonTopic getTopicAt(int position) {
        int newPosition = mapPosition(position);
        // The largest mapped index is 11, which stays valid because setTopics grows the list past
        // twelve entries.
        return newPosition == -1 ? null : topics.get(newPosition);
    }

    /**
     * @return -1 if position is not found
     */
    private int mapPosition(int position) {
        // Positions 0 to 3 keep their index. The branches below send 7, 11, 15, 14, 13, 12, 8 and
        // 4 to indexes 4 to 11 in that order, so position 15 gets topic 6. Positions 5, 6, 9, 10
        // and anything from 16 up return -1 and get no image.
        int newPosition = position;
        if (position < 4) {
            return newPosition;
        }

        if (position == 7) {
            newPosition = 4;
        } else if (position == 11) {
            newPosition = 5;
        } else if (position == 15) {
            newPosition = 6;
        } else if (position == 14) {
            newPosition = 7;
        } else if (position == 13) {
            newPosition = 8;
        } else if (position == 12) {
            newPosition = 9;
        } else if (position == 8) {
            newPosition = 10;
        } else if (position == 4) {
            newPosition = 11;
        } else {
            newPosition = -1;
        }

        return newPosition;
    }

    private void loadTopicImage(SimpleDraweeView imageView, JsonTopic topic) {
        Link thumbnailImageLink = topic.getImage();

        final Uri uri = thumbnailImageLink == null ? null : thumbnailImageLink.getUri();
        // A crop is applied only when the link, its picture frame and its URI all exist.
        // CropPostProcessor receives the frame's x, y, width and height.
        if (thumbnailImageLink != null && thumbnailImageLink.getPictureFrame() != null
                && uri != null) {
            PictureFrame frame = thumbnailImageLink.getPictureFrame();
            com.facebook.imagepipeline.request.ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setPostprocessor(new CropPostProcessor(
                                    frame.getX(), frame.getY(), frame.getW(), frame.getH())
                    )
                    .build();
            imageView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setAutoPlayAnimations(true)
                    .build());
        } else {
            // Without a frame the whole image is loaded from uri, which is null when the topic has
            // no image link.
            imageView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build());
        }
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public void setTopics(List<JsonTopic> topics) {
        int count = topics.size();
        // An empty list is ignored, so the adapter keeps its earlier data and the loop below never
        // runs on zero items.
        if (count == 0) {
            return;
        }

        // The caller's list itself is stored and grown, not copied. Each pass appends the list to
        // itself: 5 topics become 10, then 20, and the loop stops. A list of 13 or more is left as
        // it is.
        this.topics = topics;
        while (this.topics.size() <= 12) {
            this.topics.addAll(topics);
        }

        // topics and this.topics are now the same list, so the inserted range covers the grown
        // size, for example 20 rows for 5 topics.
        notifyItemRangeInserted(0, topics.size());
    }

    public static class TopicThumbnailViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.topic_image)
        SimpleDraweeView topicImageView;

        public TopicThumbnailViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
