/*
 * Butter Knife view binder for SetActivity: bind looks up each of the five required views by id,
 * casts it and stores it in the matching activity field. It returns an unbinder that later sets
 * those same fields back to null.
 */
package com.melbelio.jinxingda.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melbelio.jinxingda.R;

public class SetActivity$$ViewBinder<T extends SetActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> viewBinding = createUnbinder(target);
    View view;
    // findRequiredView fails if the id is missing from the layout; the quoted field name is used
    // in that error message.
    view = finder.findRequiredView(source, R.id.set_back, "field 'mSetBack'");
    target.mSetBack = finder.castView(view, R.id.set_back, "field 'mSetBack'");
    view = finder.findRequiredView(source, R.id.smooth_cb, "field 'mSmoothCb'");
    target.mSmoothCb = finder.castView(view, R.id.smooth_cb, "field 'mSmoothCb'");
    view = finder.findRequiredView(source, R.id.low_cb, "field 'mLowCb'");
    target.mLowCb = finder.castView(view, R.id.low_cb, "field 'mLowCb'");
    view = finder.findRequiredView(source, R.id.high_cb, "field 'mHighCb'");
    target.mHighCb = finder.castView(view, R.id.high_cb, "field 'mHighCb'");
    view = finder.findRequiredView(source, R.id.splic_cb, "field 'mSplicCb'");
    target.mSplicCb = finder.castView(view, R.id.splic_cb, "field 'mSplicCb'");
    return viewBinding;
  }

  /**
   * Protected so a binder for a subclass can return its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SetActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is cleared after the first call, so calling unbind twice throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Must clear exactly the fields that bind assigned.
     */
    protected void unbind(T target) {
      target.mSetBack = null;
      target.mSmoothCb = null;
      target.mLowCb = null;
      target.mHighCb = null;
      target.mSplicCb = null;
    }
  }
}
