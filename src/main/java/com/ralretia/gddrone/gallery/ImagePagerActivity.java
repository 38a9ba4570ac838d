/*
 * Shows a list of image file paths, taken from the intent extras, as full-screen pages that can be
 * swiped, starting at the given index or at the position saved before a recreation. Each page gets
 * an inflated layout whose ImageView has a PhotoViewAttacher. Glide loads the file into it, scaled
 * to fit and without disk caching, and calls update on that page's attacher once the image is
 * ready. Tapping the photo closes the screen, and the indicator shows the 1-based page number and
 * the total from a string resource, updated on every page change.
 */
package com.ralretia.gddrone.gallery;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretia.gddrone.R;
import com.ralretia.gddrone.TachApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.io.File;
import java.util.ArrayList;

public class ImagePagerActivity extends FragmentActivity {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private static final String STATE_POSITION = "STATE_POSITION";
	private HackyViewPager mPager;
	private int pagerPosition;
	private TextView indicator;//图片计数索引

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		TachApplication.getInstance().addActivity(this);
		
		// With no index extra the pager starts at 0; a saved position from a recreation takes
		// precedence over the extra.
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION, pagerPosition);
		}

		// The extra may be missing, in which case getCount treats the null list as 0 pages.
		ArrayList<String> imageUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		
		mPager = (HackyViewPager) findViewById(R.id.hacky_view_pager);
		
		int width = getWindowManager().getDefaultDisplay().getWidth(); 
		int height = getWindowManager().getDefaultDisplay().getHeight(); 
		
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(imageUrls, width, height);
		mPager.setAdapter(mAdapter);

		indicator = (TextView) findViewById(R.id.indicator);
		// The indicator starts at 1; when the starting index is not 0, the setCurrentItem call
		// below fires onPageSelected, e.g. index 4 shows page 5.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
			}

		});
		// This is called after the listener is set so that jumping to the starting page updates
		// the indicator.
		mPager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The position is saved under STATE_POSITION, and onCreate of a recreated screen starts there.
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private ArrayList<String> fileList;
		/**
		 * Holds the attacher of the most recently created page; each page's load callback updates
		 * its own attacher.
		 */
		private PhotoViewAttacher mAttacher;
		private int width, height;

		public ImagePagerAdapter(ArrayList<String> fileList, int width, int height) {
			this.fileList = fileList;
			this.width = width;
			this.height = height;
		}

		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {

			// The page is inflated with no parent and added to the container below, and that same
			// view is returned as the page's key object.
			final View imageLayout = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.image_pager_item, null);
			final ImageView photoView = (ImageView) imageLayout.findViewById(R.id.title_img);
			final PhotoViewAttacher attacher = mAttacher = new PhotoViewAttacher(photoView);
			mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}
			});
			// With DiskCacheStrategy.NONE the image is decoded from the file on each load and no
			// copy is written to Glide's disk cache.
			Glide.with(ImagePagerActivity.this).load(Uri.fromFile(new File(fileList.get(position)))).diskCacheStrategy(DiskCacheStrategy.NONE)
			.fitCenter().into(new GlideDrawableImageViewTarget(photoView){

				@Override
				public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> anim) {
					super.onResourceReady(resource, anim);
					// update runs after super has put the loaded image into the view, and it uses
					// this page's own attacher from the local variable.
					attacher.update();
				}

			});


			view.addView(imageLayout);

			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the page and its key match by
			// identity.
			return view == object;
		}

	}
}
