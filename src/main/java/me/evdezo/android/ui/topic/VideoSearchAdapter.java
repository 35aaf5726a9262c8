/*
 * Holds the video list for the search screen's RecyclerView and shows each entry's title and
 * thumbnail. Callers add videos one at a time with addVideo and empty the list with clearVideos;
 * both notify the RecyclerView of the exact positions that changed. Click handling is not set
 * here; subclasses add it in onCreateViewHolder.
 */
package me.evdezo.android.ui.topic;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import me.evdezo.android.R;
import me.evdezo.android.data.model.json.VideoRequest;

public class VideoSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    /**
     * Every row uses this holder; onBindViewHolder casts to it, so subclasses must return this
     * type.
     */
    public static class VideoThumbnailViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.video_title) TextView titleView;
        @Bind(R.id.video_thumbnail) SimpleDraweeView thumbnailImage;
        @Bind(R.id.video_play) ImageButton playVideoButton;

        public VideoThumbnailViewHolder(View itemView) {
            super(itemView);
            // Fills the three annotated view fields from the row's view.
            ButterKnife.bind(this, itemView);
        }
    }
    private final Context context;
    public final LayoutInflater inflater;
    /**
     * Public, but changing it directly skips the change notices that addVideo and clearVideos
     * send.
     */
    public final List<VideoRequest> videos = new ArrayList<>();

    public VideoSearchAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the RecyclerView adds the row view itself.
        View view = inflater.inflate(R.layout.list_item_video_thumbnail, parent, false);
        return new VideoThumbnailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe because onCreateViewHolder only creates VideoThumbnailViewHolder.
        VideoThumbnailViewHolder videoHolder = (VideoThumbnailViewHolder)holder;
        VideoRequest video = videos.get(position);
        videoHolder.titleView.setText(video.getVideoTitle());
        Uri uri =  Uri.parse(video.getThumbnailUrl());
        // Each bind sets a new Fresco controller, so a recycled row swaps to the new thumbnail;
        // animated images play on their own.
        com.facebook.drawee.controller.AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
        videoHolder.thumbnailImage.setController(controller);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public Context getContext() {
        return context;
    }

    public void addVideo(VideoRequest video) {
        videos.add(video);
        // The new item is always last. For example, adding to a list of 2 notifies position 2.
        notifyItemInserted(videos.size() - 1);
    }

    public VideoRequest getVideo(int position) {
        return videos.get(position);
    }

    public void clearVideos() {
        // The size is taken before clearing, because it is zero afterwards. For example, 3 videos
        // notify removal of range 0 to 3.
        int size = videos.size();
        videos.clear();
        notifyItemRangeRemoved(0, size);
    }
}
