/*
 * Resource menu that registers itself with the shared TachApplication, then opens GalleryActivity
 * for either pictures or videos. The choice reaches the gallery only through the application's
 * isPic flag, which is set just before each launch.
 */
package com.ralretia.gddrone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.ralretia.gddrone.R;
import com.ralretia.gddrone.TachApplication;
import com.ralretia.gddrone.gallery.GalleryActivity;

public class ResourceActivity extends FragmentActivity  implements View.OnClickListener{
	private ImageView backBtn;
	private TachApplication tachApp;
	private ImageView picture,video;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource);
		tachApp = TachApplication.getInstance();
		tachApp.addActivity(this);
		initView();
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.iv_back_Main);
		// All three image buttons share this activity as their listener, and onClick tells them
		// apart by view id.
		backBtn.setOnClickListener(this);
		picture=(ImageView)findViewById(R.id.rd_pictures);
		picture.setOnClickListener(this);
		video=(ImageView)findViewById(R.id.rd_videos);
		video.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_Main:
			this.onBackPressed();
			break;
			
		case R.id.rd_pictures:
			// The Intent carries no extras, so this flag is the only difference between the
			// pictures and videos launches and must be set before startActivity.
			tachApp.isPic=true;
			startActivity(new Intent(ResourceActivity.this, GalleryActivity.class));
			break;
		case R.id.rd_videos:
			tachApp.isPic=false;
			startActivity(new Intent(ResourceActivity.this, GalleryActivity.class));
			break;
		}
	}
}
