/*
 * Binds the 26 views of a JieLiActivity's layout to the activity's fields, and clears those fields
 * again later. bind looks up each id through the Finder, casts the view to the field's type and
 * stores it, then returns an InnerUnbinder that holds the target. Calling unbind on that object
 * nulls the same 26 fields and drops the target. A second call throws.
 */
package com.melbelio.jinxingda.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.view.RockerCopy;
import com.melbelio.jinxingda.view.UnScrollSeekBar;
import com.melbelio.jinxingda.view.VerticalSeekBar;

public class JieLiActivity$$ViewBinder<T extends JieLiActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        // The unbinder is created before any lookup, but it is returned only after all 26 lookups
        // have succeeded.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        // In ButterKnife, findRequiredView throws when the id is absent from source, and castView
        // throws when the view does not match the field type. Each call passes the field
        // description for the error message. If one fails partway, the fields already assigned
        // stay set and no unbinder is returned.
        target.mBackBtn = (Button) finder.castView((View) finder.findRequiredView(source, R.id.back_btn, "field 'mBackBtn'"), R.id.back_btn, "field 'mBackBtn'");
        target.mPaizhaoBtn = (Button) finder.castView((View) finder.findRequiredView(source, R.id.paizhao_btn, "field 'mPaizhaoBtn'"), R.id.paizhao_btn, "field 'mPaizhaoBtn'");
        target.mViodeBtn = (Button) finder.castView((View) finder.findRequiredView(source, R.id.viode_btn, "field 'mViodeBtn'"), R.id.viode_btn, "field 'mViodeBtn'");
        target.mWenjianBtn = (Button) finder.castView((View) finder.findRequiredView(source, R.id.wenjian_btn, "field 'mWenjianBtn'"), R.id.wenjian_btn, "field 'mWenjianBtn'");
        target.mFlykgCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.flykg_cb, "field 'mFlykgCb'"), R.id.flykg_cb, "field 'mFlykgCb'");
        target.mSetBtn = (Button) finder.castView((View) finder.findRequiredView(source, R.id.set_btn, "field 'mSetBtn'"), R.id.set_btn, "field 'mSetBtn'");
        target.mTuoluoCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.tuoluo_cb, "field 'mTuoluoCb'"), R.id.tuoluo_cb, "field 'mTuoluoCb'");
        target.mMoshiCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.moshi_cb, "field 'mMoshiCb'"), R.id.moshi_cb, "field 'mMoshiCb'");
        target.mFanhgunBtn = (Button) finder.castView((View) finder.findRequiredView(source, R.id.fanhgun_btn, "field 'mFanhgunBtn'"), R.id.fanhgun_btn, "field 'mFanhgunBtn'");
        target.mFanzhuanBtn = (Button) finder.castView((View) finder.findRequiredView(source, R.id.fanzhuan_btn, "field 'mFanzhuanBtn'"), R.id.fanzhuan_btn, "field 'mFanzhuanBtn'");
        target.mSulvBtn = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.sulv_btn, "field 'mSulvBtn'"), R.id.sulv_btn, "field 'mSulvBtn'");
        target.mRecdingTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.recding_time, "field 'mRecdingTime'"), R.id.recding_time, "field 'mRecdingTime'");
        target.mControlLeft = (RockerCopy) finder.castView((View) finder.findRequiredView(source, R.id.control_left, "field 'mControlLeft'"), R.id.control_left, "field 'mControlLeft'");
        target.mControlRight = (RockerCopy) finder.castView((View) finder.findRequiredView(source, R.id.control_right, "field 'mControlRight'"), R.id.control_right, "field 'mControlRight'");
        target.mStartStopCb = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.start_stop_cb, "field 'mStartStopCb'"), R.id.start_stop_cb, "field 'mStartStopCb'");
        target.mCbHand = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.cb_hand, "field 'mCbHand'"), R.id.cb_hand, "field 'mCbHand'");
        target.mJitingBtn = (Button) finder.castView((View) finder.findRequiredView(source, R.id.jiting_btn, "field 'mJitingBtn'"), R.id.jiting_btn, "field 'mJitingBtn'");
        target.mLeftSb = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.left_sb, "field 'mLeftSb'"), R.id.left_sb, "field 'mLeftSb'");
        // UnScrollSeekBar, VerticalSeekBar and RockerCopy are app view classes. For these casts to
        // pass, the layout must hold these classes or their subclasses at these ids.
        target.mBottomLeftSeekbar = (UnScrollSeekBar) finder.castView((View) finder.findRequiredView(source, R.id.bottom_left_seekbar, "field 'mBottomLeftSeekbar'"), R.id.bottom_left_seekbar, "field 'mBottomLeftSeekbar'");
        target.mRightSb = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.right_sb, "field 'mRightSb'"), R.id.right_sb, "field 'mRightSb'");
        target.mTopSb = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.top_sb, "field 'mTopSb'"), R.id.top_sb, "field 'mTopSb'");
        target.mRightSeekBar = (VerticalSeekBar) finder.castView((View) finder.findRequiredView(source, R.id.right_seekBar, "field 'mRightSeekBar'"), R.id.right_seekBar, "field 'mRightSeekBar'");
        target.mBottonSb = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.botton_sb, "field 'mBottonSb'"), R.id.botton_sb, "field 'mBottonSb'");
        target.mFlyControlLayout = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.flycontrol_layout, "field 'mFlyControlLayout'"), R.id.flycontrol_layout, "field 'mFlyControlLayout'");
        target.mFlRoot = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.fl_root, "field 'mFlRoot'"), R.id.fl_root, "field 'mFlRoot'");
        target.mTvResult = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_result, "field 'mTvResult'"), R.id.tv_result, "field 'mTvResult'");
        // The returned object is the only means this class offers to clear the fields it just set.
        return unbinder;
    }

    /**
     * Protected and overridable, so a subclass binder can return its own InnerUnbinder subclass
     * that also clears extra fields.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * target stays non-null until the first unbind; null afterwards marks the bindings as already
     * cleared.
     */
    protected static class InnerUnbinder<T extends JieLiActivity> implements Unbinder {
        private T target;

        /**
         * Holds a strong reference to the activity until unbind is called.
         */
        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A repeated unbind throws IllegalStateException instead of quietly doing nothing.
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            // The fields are nulled before the reference is dropped, so an override of unbind(T)
            // still receives the live target.
            unbind(this.target);
            this.target = null;
        }

        /**
         * Must mirror bind: every field assigned there is set to null here, so a new binding needs
         * a matching line in both places.
         */
        protected void unbind(T target) {
            target.mBackBtn = null;
            target.mPaizhaoBtn = null;
            target.mViodeBtn = null;
            target.mWenjianBtn = null;
            target.mFlykgCb = null;
            target.mSetBtn = null;
            target.mTuoluoCb = null;
            target.mMoshiCb = null;
            target.mFanhgunBtn = null;
            target.mFanzhuanBtn = null;
            target.mSulvBtn = null;
            target.mRecdingTime = null;
            target.mControlLeft = null;
            target.mControlRight = null;
            target.mStartStopCb = null;
            target.mCbHand = null;
            target.mJitingBtn = null;
            target.mLeftSb = null;
            target.mBottomLeftSeekbar = null;
            target.mRightSb = null;
            target.mTopSb = null;
            target.mRightSeekBar = null;
            target.mBottonSb = null;
            target.mFlyControlLayout = null;
            target.mFlRoot = null;
            target.mTvResult = null;
        }
    }
}
