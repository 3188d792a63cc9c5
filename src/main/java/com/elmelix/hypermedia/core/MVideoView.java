/*
 * A video view built on CVideoView that fills whatever size its parent grants, hands completion
 * and pause to VideoManager, and records the last path it was given.
 */
package com.elmelix.hypermedia.core;

import android.content.Context;
import android.media.MediaPlayer;

public class MVideoView extends CVideoView {

	private MTopLayout mLayout;
	private Context mContext;
	private String mPath;

	public MVideoView(Context context, MTopLayout layout) {
		super(context);

		mContext = context;
		mLayout = layout;

		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				VideoManager.stopVideo();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With 0 as the minimum, each side takes the spec size under AT_MOST or EXACTLY and 0
		// under UNSPECIFIED, with no regard for the video's aspect.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);

		setMeasuredDimension(width, height);
	}

	public void onPause() {
		VideoManager.pause();
	}

	public void onDestroy() {
	}
	
	@Override
	public void setVideoPath(String path) {
		super.setVideoPath(path);
		mPath = path;
	}
	
	public boolean isAboutToComplete() {
		// An unknown duration (-1 or 0) never counts as near the end. For example, a duration of
		// 10000 at position 9800 leaves 200, which is under 300, so this returns true.
		return isPlaying() && getDuration() != -1 && getDuration() != 0 && getDuration()-getCurrentPosition() < 300;
	}
}
