/*
 * Shows the photos in GridViewHolder.mGridViewHolderList as swipeable full-size pages, starting at
 * the "position" extra. A "current/total" label follows the page, and tapping a photo slides the
 * top bar out of view or back in. Each page decodes its file at a sample size scaled to the
 * screen.
 */
package com.melbelio.jinxingda.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.bean.GridViewHolder;

public class PhotoPreviewActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvPhotoTab;
    private boolean topViewShown = true;
    private View mTopLayout;
    /**
     * Zero-based index of the first page; it is 0 when the extra is absent.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        mPosition = getIntent().getIntExtra("position", 0);
        initView();
    }

    private void initView() {
        findViewById(R.id.BtnBack).setOnClickListener(this);
        mTvPhotoTab = (TextView) findViewById(R.id.tv_photo_size);
        mTopLayout = findViewById(R.id.top_layout);
        ViewPager mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new SamplePagerAdapter());
        // The listener is added only after this call, so the label for the starting page is set by
        // hand on the next line; position 2 of a 5-photo list reads "3/5".
        mPager.setCurrentItem(mPosition);
        mTvPhotoTab.setText((mPosition + 1) + "/" + GridViewHolder.mGridViewHolderList.size());
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mTvPhotoTab.setText((position + 1) + "/" + GridViewHolder.mGridViewHolderList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void hideViews() {
        topViewShown = false;
        mTopLayout.animate()
                .translationY(-mTopLayout.getHeight())
                .setInterpolator(new AccelerateInterpolator(2));
    }

    private void showViews() {
        topViewShown = true;
        mTopLayout.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BtnBack:
                finish();
                break;
            default:
                break;
        }
    }

    private class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The count is read from the shared static list, so the pager shows whatever that list
            // holds.
            return GridViewHolder.mGridViewHolderList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A fresh ImageView is built for each page and removed again in destroyItem.
            ImageView view = new ImageView(getApplicationContext());
            // decodeFile returns null for a missing or unreadable file, which leaves that page
            // blank. A photo larger than the screen is subsampled while decoding.
            String path = GridViewHolder.mGridViewHolderList.get(position).Path;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the width and height into options; no pixels are decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            DisplayMetrics screen = getResources().getDisplayMetrics();
            // Integer ratios, taking the smaller one: a 4000x3000 photo on a 1080x1920 screen
            // gives min(3, 1) = 1. A photo smaller than the screen gives 0, which max raises to 1.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth / screen.widthPixels, options.outHeight / screen.heightPixels));
            options.inJustDecodeBounds = false;
            view.setImageBitmap(BitmapFactory.decodeFile(path, options));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // topViewShown tracks whether the bar is currently shown, and each tap flips
                    // it.
                    if (topViewShown) {
                        hideViews();
                    } else {
                        showViews();
                    }
                }
            });
            // The view itself is the page key, which is why isViewFromObject compares by identity
            // and destroyItem removes the key as a View.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
