/*
 * Shows a four-page swipeable help screen. onCreate inflates the four page layouts in order,
 * passes the list to MyPageAdapter and attaches that adapter to the ViewPager. backAction,
 * jumpToNext and jumpToBefore take a View, which is the signature layout onClick handlers use, and
 * close the screen or move one page at a time.
 */
package com.ralretia.gddrone.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ralretia.gddrone.R;
import com.ralretia.gddrone.views.MyPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Introduce the function of each function button
 */
public class HelpActivity extends FragmentActivity implements View.OnClickListener{

	private ViewPager myViewPager;
	private ImageView backLayout;
	/**
	 * Page order in this list is the order the ViewPager shows, so view1 is page 0 and view4 is
	 * page 3.
	 */
	private List<View> viewList;//view数组
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_help1);
		viewList=new ArrayList<View>();
		View view1 =View.inflate(this,R.layout.view1 ,null);
		View view2=View.inflate(this,R.layout.view2 ,null);
		View view3=View.inflate(this,R.layout.view3 ,null);
		View view4=View.inflate(this,R.layout.view4 ,null);
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		viewList.add(view4);
		initView();
		MyPageAdapter mypageAdapter=new MyPageAdapter(viewList);
		// The pager is looked up here, so jumpToNext and jumpToBefore work only after onCreate has
		// run.
		myViewPager=(ViewPager)findViewById(R.id.myViewPager);
		myViewPager.setAdapter(mypageAdapter);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.back){
			this.onBackPressed();
		}
	}
	
	private void initView() {
	}

	public void backAction(View view) {
		onBackPressed();
	}

	public void jumpToNext(View view) {
		// ViewPager clamps the index, so on the last page (3) a request for 4 stays at 3, and on
		// page 0 jumpToBefore stays at 0.
		myViewPager.setCurrentItem(myViewPager.getCurrentItem() + 1, true);
	}

	public void jumpToBefore(View view) {
		myViewPager.setCurrentItem(myViewPager.getCurrentItem() - 1, true);
	}
}
