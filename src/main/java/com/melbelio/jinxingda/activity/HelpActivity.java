/*
 * Shows help pictures in a swipeable pager, chosen by the device type sent in the intent, with a
 * back button that closes the screen. All image views are built up front into a list, and
 * HelpAdapter attaches and detaches those same views as pages come and go.
 */
package com.melbelio.jinxingda.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.base.MyApplication;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_help);
        
        findViewById(R.id.helpe_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		});
        
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        ArrayList<View> list = new ArrayList<View>();
        // A missing extra counts as DEV_TYP_JIELI; that type gets two pages, and any other value
        // gets a single page.
        int deviceType = this.getIntent().getIntExtra("mDeviceType", MyApplication.DEV_TYP_JIELI);
        Log.e("HelpActivity", "onCreate: mDeviceType..." + deviceType);
        if (MyApplication.DEV_TYP_JIELI == deviceType) {
            for (int i = 0; i < 2; i++) {
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                switch (i) {
                    case 0:
                        image.setImageResource(R.drawable.help_info0_f);
                        break;
                    case 1:
                        image.setImageResource(R.drawable.help_info1);
                        break;
                }
                list.add(i, image);
            }
        } else {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageResource(R.drawable.help_58_gps);
            list.add(0, image);
        }

        viewPager.setAdapter(new HelpAdapter(list));
	}
	
	class HelpAdapter extends PagerAdapter {
		
		private ArrayList<View> mList;
		
		public HelpAdapter(ArrayList<View> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is its own view, because instantiateItem returns it, so an identity
			// comparison is enough.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached; the list keeps it so it can be added again when the page
			// returns.
			container.removeView(mList.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mList.get(position));
			return mList.get(position);
		}
	}
}
