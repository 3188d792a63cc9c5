/*
 * Builds and toggles a thumbnail overlay on the top layout. init inflates the layout by resource
 * name, adjusts the seek bar, and creates a dark-backed ThumbnailView, adding both to the top
 * layout hidden; the other methods need init to have run first. openThumbnailView shows both
 * views, reorders them under the menu, pauses the top layout and centres on CoreLib's current
 * article and scene. closeThumbnailView hides them, resumes the top layout and recentres.
 */
package com.elmelix.hypermedia.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

public class ThumbnailModeView {
	private MTopLayout mTopLayout;
	private Activity mActivity;

	private View mThumbnailModeView;

	private SeekBar mThumnailSeekBar;
	private ThumbnailView mThumbnailView;

	public ThumbnailModeView(Activity activity,MTopLayout topLayout) {
		mActivity = activity;
		mTopLayout = topLayout;
	}

	public void init() {
		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout and seek bar ids are looked up by name, so each resource must exist under
		// that exact name in the app's package.
		mThumbnailModeView = inflater.inflate(getResources().getIdentifier("dbp_thumbnail_mode_view", "layout", mActivity.getPackageName()), null);
		
		MTopLayout.LayoutParams params = new MTopLayout.LayoutParams(MTopLayout.LayoutParams.MATCH_PARENT, MTopLayout.LayoutParams.MATCH_PARENT, 0, 0);
		mThumbnailModeView.setLayoutParams(params);

		mThumnailSeekBar = (SeekBar)mThumbnailModeView.findViewById(getResources().getIdentifier("seekBar_thumbnail", "id", mActivity.getPackageName()));
		mThumnailSeekBar.setThumbOffset(3);
		
		mThumbnailView = new ThumbnailView(mActivity,mTopLayout);
		mThumbnailView.setBackgroundColor(Color.parseColor("#ff434444"));
		mThumbnailView.setLayoutParams(new MTopLayout.LayoutParams(MTopLayout.LayoutParams.MATCH_PARENT, MTopLayout.LayoutParams.MATCH_PARENT, 0, 0));
		mThumbnailView.setVisibility(View.GONE);

		// The mode view is added after the thumbnail view, so it draws on top; openThumbnailView
		// repeats this stacking with bringToFront and then lifts the menu above both.
		mTopLayout.addView(mThumbnailView);
		mTopLayout.addView(mThumbnailModeView);
		mThumbnailModeView.setVisibility(View.GONE);
	}
	
	private Resources getResources() {
		return mTopLayout.getResources();
	}

	public ThumbnailView getThumbnailView() {
		// Returns null until init has created the view.
		if(mThumbnailView != null) {
			return mThumbnailView;
		}

		return null;
	}

	public SeekBar getThumbnailSeekBar() {
		return mThumnailSeekBar;
	}

	public View getThumbnailModeView() {
		return mThumbnailModeView;
	}

	public void openThumbnailView() {
		getThumbnailModeView().setVisibility(View.VISIBLE);
		// Reached through MTopLayout's static accessor, so this acts on whichever instance
		// MTopLayout returns.
		MTopLayout.getThumbnailModeView().getThumbnailView().setVisibility(View.VISIBLE);
		MTopLayout.getThumbnailModeView().getThumbnailView().bringToFront();
		getThumbnailModeView().bringToFront();
		MTopLayout.getMenuBarView().getMenuView().bringToFront();
		MTopLayout.getMenuBarView().thumbnailImageChanged(true);
		// The top layout is paused before the thumbnails are centred on the current article and
		// scene.
		mTopLayout.onPause();
		mThumbnailView.setThumbnailCenter(CoreLib.getMagazineDocumentTemplateCurArticle(), CoreLib.getMagazineDocumentTemplateCurScene());
	}

	public void closeThumbnailView() {
		System.out.println("closeThumbnailView");
		getThumbnailModeView().setVisibility(View.GONE);
		MTopLayout.getThumbnailModeView().getThumbnailView().setVisibility(View.GONE);
		// The top layout resumes before the thumbnail view recentres and the menu bar image
		// resets.
		mTopLayout.onResume();
		mThumbnailView.moveToCenterThumbnail();
		MTopLayout.getMenuBarView().thumbnailImageChanged(false);
	}

}
