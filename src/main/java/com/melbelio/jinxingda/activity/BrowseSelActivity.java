/*
 * Offers a choice between browsing photos and browsing videos, opening BrowseActivity with a Mode
 * extra of "Photo" or "Video", or closing on Back.
 */
package com.melbelio.jinxingda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melbelio.jinxingda.R;

public class BrowseSelActivity extends BaseActivity implements View.OnClickListener  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_browse_sel);
		
		FindViews();
	}
	
	void FindViews(){
		findViewById(R.id.BtnBack).setOnClickListener(this);
		findViewById(R.id.BtnBrowsePhoto).setOnClickListener(this);
		findViewById(R.id.BtnBrowseVideo).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		case R.id.BtnBack:
			finish();
			break;
		case R.id.BtnBrowsePhoto:
			Intent intent = new Intent(BrowseSelActivity.this, BrowseActivity.class);
			intent.putExtra("Mode", "Photo");
			startActivity(intent);
			break;
		case R.id.BtnBrowseVideo:
			// Reuses the intent variable declared in the photo case, since all cases share one
			// switch scope.
			intent = new Intent(BrowseSelActivity.this, BrowseActivity.class);
			intent.putExtra("Mode", "Video");
			startActivity(intent);			
			break;
		}
	}	
}
