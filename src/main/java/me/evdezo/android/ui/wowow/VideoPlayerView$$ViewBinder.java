/*
 * Connects the inflated player layout to a VideoPlayerView. bind looks up six required views by
 * id, casts each into its target field and gives the start button a debounced click listener that
 * calls onClickedStartButton. unbind sets the same six fields to null so the target stops holding
 * the views.
 */
package me.evdezo.android.ui.wowow;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class VideoPlayerView$$ViewBinder<T extends VideoPlayerView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent and uses the description string to name the
    // field in the error, so the layout must contain every id bound here.
    view = finder.findRequiredView(source, R.id.player_view, "field 'playerView'");
    target.playerView = finder.castView(view, R.id.player_view, "field 'playerView'");
    view = finder.findRequiredView(source, R.id.movie_start, "field 'startView' and method 'onClickedStartButton'");
    target.startView = finder.castView(view, R.id.movie_start, "field 'startView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickedStartButton();
      }
    });
    view = finder.findRequiredView(source, R.id.progress_movie, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress_movie, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.out_of_preview_period_warning, "field 'outOfPreviewPeriodWarning'");
    // The target field is a plain View, so the lookup result is stored without a cast.
    target.outOfPreviewPeriodWarning = view;
    view = finder.findRequiredView(source, R.id.message, "field 'warningMessage'");
    target.warningMessage = finder.castView(view, R.id.message, "field 'warningMessage'");
    view = finder.findRequiredView(source, R.id.preview_period_text, "field 'previewPeriodText'");
    target.previewPeriodText = finder.castView(view, R.id.preview_period_text, "field 'previewPeriodText'");
  }

  @Override public void unbind(T target) {
    target.playerView = null;
    target.startView = null;
    target.progressBar = null;
    target.outOfPreviewPeriodWarning = null;
    target.warningMessage = null;
    target.previewPeriodText = null;
  }
}
