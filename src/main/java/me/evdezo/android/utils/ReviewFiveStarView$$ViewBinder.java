/*
 * Wires the five star buttons of ReviewFiveStarView. Each button's click goes through a debouncing
 * listener to onClickStarButton(), which receives the clicked view as a Button so the handler can
 * tell the buttons apart by id. The same five views are then looked up again and stored in order
 * as the starButtons list, which onClickStarButton() walks by index. unbind() clears only that
 * list.
 */
package me.evdezo.android.utils;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.evdezo.android.R;

public class ReviewFiveStarView$$ViewBinder<T extends ReviewFiveStarView> implements ButterKnife.ViewBinder<T> {
  /**
   * finder is final because the listeners use it at click time to cast the clicked view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.star_button_1, "method 'onClickStarButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // castParam() checks that the clicked view is a Button before the call, and its error
        // message names the doClick and onClickStarButton parameters.
        target.onClickStarButton(
          finder.<Button>castParam(p0, "doClick", 0, "onClickStarButton", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.star_button_2, "method 'onClickStarButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickStarButton(
          finder.<Button>castParam(p0, "doClick", 0, "onClickStarButton", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.star_button_3, "method 'onClickStarButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickStarButton(
          finder.<Button>castParam(p0, "doClick", 0, "onClickStarButton", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.star_button_4, "method 'onClickStarButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickStarButton(
          finder.<Button>castParam(p0, "doClick", 0, "onClickStarButton", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.star_button_5, "method 'onClickStarButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickStarButton(
          finder.<Button>castParam(p0, "doClick", 0, "onClickStarButton", 0)
        );
      }
    });
    // The order star_button_1 to star_button_5 lets index i stand for star i+1 when the view fills
    // stars.
    target.starButtons = ButterKnife.Finder.listOf(
        finder.<Button>findRequiredView(source, R.id.star_button_1, "field 'starButtons'"), 
        finder.<Button>findRequiredView(source, R.id.star_button_2, "field 'starButtons'"), 
        finder.<Button>findRequiredView(source, R.id.star_button_3, "field 'starButtons'"), 
        finder.<Button>findRequiredView(source, R.id.star_button_4, "field 'starButtons'"), 
        finder.<Button>findRequiredView(source, R.id.star_button_5, "field 'starButtons'")
      );
  }

  @Override public void unbind(T target) {
    target.starButtons = null;
  }
}
