/*
 * Manages one shared video surface laid over a parent layout, all through static state, so at most
 * one video plays at a time. init must run first: it creates the video view, a cover frame with a
 * progress spinner, a black edge-covering frame, an aspect bar and the controller bar that most
 * other methods dereference. activate (fills the content area) and activateRegion (plays inside a
 * rectangle) both pass through activateVideoPlayer, then positionVideoPlayer, and record their
 * arguments in mVideoObject so resume can replay the same call. setRegion is called as the host
 * rectangle moves, to reposition, hide or pause the player. deactivate and stopVideo stop
 * playback, release the wake lock and tell CoreLib the video stopped, with the isRelease and
 * isVideoRelease flags tracking what is currently held.
 */
package com.elmelix.hypermedia.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elmelix.hypermedia.ImageUtil;
import com.elmelix.hypermedia.dreambookplayer.R;

public class VideoManager {

	/**
	 * Region plays inside a caller-given rectangle, Fullscreen fills the content area, NotPlaying
	 * means nothing is active; the value is also saved in mVideoObject.status so resume knows
	 * which activation to repeat.
	 */
	enum VideoState { Region, Fullscreen, NotPlaying };

	private static Activity					mActivity;
	public static VideoControllerView		mControllerView;
	private static ViewGroup 				mParent;
	private static int 						mRegionWidth;
	private static int 						mRegionHeight;
	private static String 					mFileName;
	private static boolean 					mIsUrl;
	public static int 						mVideoId;
	private static float 					mStartTime;
	private static int 						mControllerX;
	private static int 						mControllerY;
	private static int 						mVideoWidth;
	private static int 						mVideoHeight;
	private static int 						mVideoX;
	private static int 						mVideoY;
	/**
	 * Read by setRegion to decide whether to show anything and by isPlayingFullscreenVideo to
	 * switch positioning to display-sized bounds.
	 */
	private static VideoState 				mVideoState = VideoState.NotPlaying;
	/**
	 * Toggled by the controller's full-screen button separately from mVideoState; either this flag
	 * or a Fullscreen state makes positioning use the whole display.
	 */
	private static boolean 					mIsFullScreen;
	/**
	 * True while the player is hidden; setRegion shows the controller only on the change from
	 * hidden to shown, not on every reposition.
	 */
	private static boolean 					mVideoHidden = true;
	/**
	 * Snapshot of the last activation; pause updates its isPlaying and startTime so resume
	 * restarts from roughly where playback stopped.
	 */
	public static VideoObject				mVideoObject = new VideoObject();
	private static MImageView 				mAspectBar;
	/**
	 * Limits deactivate's stop notifications to one per activation; activateVideoPlayer clears it.
	 */
	private static boolean 					mNotifyVideoStopped = false;
	private static FrameLayout				mVideoCoverFrame;
	private static ProgressBar				mVideoCoverProgress;
	private static FrameLayout				mLayoutOverFrame;
	private static ImageView				mLayoutOverIV;
	public static boolean					mShowControls;
	public static boolean					isActive = false;
	/**
	 * Set true only when a full-screen video is proportionally narrower than the display, and
	 * false in the other positioning cases.
	 */
	static boolean							mAspectflag;
	private static PowerManager				powerManager;
	private static MVideoView 				videoView;
	private static PowerManager.WakeLock 	wakeLock;
	/**
	 * True while the wake lock is not held; onPrepared acquires only when this is set, and
	 * deactivate and stopVideo release only when it is clear.
	 */
	static boolean 							isRelease = true;
	/**
	 * True once the video view has been removed from the parent, telling activateVideoPlayer to
	 * build and attach a fresh view.
	 */
	static boolean							isVideoRelease = true;
	
	@SuppressLint("NewApi")
	public static void init(Activity activity, ViewGroup parent) {
		mActivity = activity;
		mParent = parent;
		powerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on; it is acquired when the media is prepared and
		// released when playback ends.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "hyper:My Lock");

		// The parent must actually be an MTopLayout, otherwise this cast throws.
		videoView = new MVideoView(mActivity, (MTopLayout) mParent);
		videoView.setZOrderMediaOverlay(true);
		parent.addView(videoView);

		// This is the view that is shown before the video starts playing, to
		// avoid showing a black video until the media player is ready.
		mVideoCoverFrame = new FrameLayout(mActivity);
		mVideoCoverFrame.setVisibility(View.INVISIBLE);
		mVideoCoverFrame.setBackgroundColor(Color.TRANSPARENT);

		// wait progress
		mVideoCoverProgress = new ProgressBar(mActivity);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		mVideoCoverProgress.setLayoutParams( param);
		mVideoCoverFrame.addView(mVideoCoverProgress);

		// Added after the video view so the cover and its spinner draw above it.
		mParent.addView( mVideoCoverFrame);

		mLayoutOverFrame = new FrameLayout(mActivity);
		mLayoutOverFrame.setVisibility(View.INVISIBLE);
		mLayoutOverFrame.setBackgroundColor(Color.BLACK);
		mLayoutOverIV = new ImageView(mActivity);
		Bitmap bitmap = ImageUtil.readBitMap(mActivity, R.drawable.black_background);
		mLayoutOverIV.setBackground(ImageUtil.bitmapToDrawable(bitmap));
		FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layout_params.gravity = Gravity.CENTER;
		mLayoutOverIV.setLayoutParams(layout_params);
		mLayoutOverFrame.addView(mLayoutOverIV);

		// This frame layout is used to cover video at edge areas
		mParent.addView(mLayoutOverFrame);

		mIsFullScreen = false;
		mAspectBar = new MImageView(mActivity);
		mParent.addView(mAspectBar);
		mAspectBar.setVisibility(View.GONE);
		mControllerView = new VideoControllerView(mActivity);
		// The button toggles: leaving goes through exitFullScreen, entering just sets the flag and
		// orientation, and the next positioning call picks up the display-sized bounds.
		mControllerView.setOnFullScreenListener(new VideoControllerView.OnFullScreenListener() {
			@Override
			public void onFullScreen() {
				if( mIsFullScreen) {
					exitFullScreen();
				}
				else {
					mIsFullScreen = true;
					MTopLayout.setOrientationForVideo(true);
				}
			}
		});
		// Empty snapshot with isPlaying untouched, so resume replays nothing until an activation
		// has been recorded.
		videoObjectinit( VideoState.NotPlaying, 0, "", 0, 0, 0, 0, false, false, 0f);
	}

	public static void exitFullScreen(){
		mIsFullScreen = false;
		MTopLayout.setOrientationForVideo( false);
	}
	
	/**
	 * The state and flag are set before activateVideoPlayer and positionVideoPlayer because
	 * positioning reads them to choose display-sized bounds.
	 */
	public static void activate(int id, String fileName, boolean is_url, boolean showControls, float startTime) {

		MTopLayout.setOrientationForVideo(false);
		mVideoState = VideoState.Fullscreen;
		mIsFullScreen = true;
		
		activateVideoPlayer( id, fileName, is_url, showControls, startTime);
		
		positionVideoPlayer(0, 0, (int) MTopLayout.getContentWidth(), (int) MTopLayout.getContentHeight());

		// Video dimensions are only known once the size changes, so positioning is repeated here
		// to apply the letterbox correction, then the cover is taken down.
		videoView.setOnSizeChangedListener(new CVideoView.OnSizeChangedListener() {
			@Override
			public void onSizeChanged() {
				VideoManager.positionVideoPlayer(0, 0, (int) MTopLayout.getContentWidth(),
						(int) MTopLayout.getContentHeight());
				
				// Hide the video cover frame so that the video can be seen.
				VideoManager.mVideoCoverFrame.setVisibility(View.GONE);
				VideoManager.mParent.removeView( mVideoCoverFrame);
				videoView.setBackgroundColor( Color.TRANSPARENT);
			}
		});

		videoObjectinit( VideoState.Fullscreen, id, fileName, 0, 0, (int) MTopLayout.getContentWidth(), (int) MTopLayout
				.getContentHeight(), is_url, showControls, startTime);

	}

	/**
	 * The rectangle is in content coordinates; positionVideoPlayer adds the offset that centres
	 * the content on the display.
	 */
	public static void activateRegion(int id,  String fileName, int x,
			int y, int width, int height, boolean is_url, boolean showControls, float startTime) {
		isActive = true;
		mVideoState = VideoState.Region;
		mIsFullScreen = false;

		mRegionWidth = width;
		mRegionHeight = height;

		activateVideoPlayer( id, fileName, is_url, showControls, startTime);

		positionVideoPlayer( x, y, width, height);

		videoObjectinit( VideoState.Region, id, fileName, x, y, width, height, is_url, showControls, startTime);
		// Marks the snapshot as playing so a later resume calls activateRegion again.
		mVideoObject.isPlaying = true;
	}
	

	@SuppressLint("ClickableViewAccessibility")
	private static void activateVideoPlayer( int videoId, String fileName, final boolean is_url, final boolean showControls, float startTime ) {
		mNotifyVideoStopped = false;
		mVideoId = videoId;
		mFileName = fileName;
		mIsUrl = is_url;
		mShowControls = showControls;
		mStartTime = startTime;
		
		if(isVideoRelease){
			videoView = new MVideoView(mActivity, (MTopLayout) mParent);
			mParent.addView(videoView);
			isVideoRelease = false;
		}
		if( !videoView.isPlaying()) {
			try {
				if( mVideoCoverFrame != null){
					// Removing then adding moves the cover to the last, topmost child, and avoids
					// adding a view that already has a parent.
					mParent.removeView( mVideoCoverFrame);
					mParent.addView(mVideoCoverFrame);
				}
				// getFullPath reads mIsUrl and mFileName, so those assignments above must come
				// first.
				videoView.setVideoPath(getFullPath( MTopLayout.getContentDir()));
				// Make sure the videoView is on top of everything else so that
				// any parent views won't block its controls.
				videoView.setZOrderMediaOverlay(true);
				
				CoreLib.notifyVideoPlayed( mVideoId);
				videoView.start();
				// Start time is in seconds and seekTo takes milliseconds, e.g. 2.5 becomes 2500.
				if (mStartTime != 0)
					videoView.seekTo((int) (mStartTime * 1000));
				
				// On prepare the cover is removed and the wake lock is taken as
				// non-reference-counted, so a single release in deactivate or stopVideo frees it
				// whatever the number of acquires.
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mParent.removeView( mVideoCoverFrame);
						if( isRelease){
							wakeLock.setReferenceCounted(false);
							wakeLock.acquire();
							isRelease = false;
						}
						if (showControls && videoView.isPlaying()) {
							mControllerView.show();
							mControllerView.updatePausePlay();
						}
						isActive = false;
					}

				});

				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						deactivate();
					}
				});

				// Returning true marks the error handled, so MediaPlayer does not also call the
				// completion listener; deactivate is called here instead.
				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer player, int what, int extra) {
						(new AlertDialog.Builder(mActivity))
						.setTitle(R.string.tip)
						.setMessage(R.string.not_support_video)
						.setPositiveButton(R.string.ok, null)
						.show();

						deactivate();
						
						return true;
					}

				});

				// The cover stays up until onPrepared, the size-change listener or setRegion sees
				// playback progress.
				mVideoCoverFrame.setVisibility(View.VISIBLE);

				mControllerView.setAnchorView(mParent);
				mControllerView.setButton( false);
				mControllerView.setMediaPlayer(videoView);
				if( videoView.isPlaying()){
					mControllerView.updatePausePlay();
				}else{
					mControllerView.initPauseBtn();
				}
				if( showControls){
					// Each touch toggles the controller; returning false lets the event continue
					// to other handlers.
					videoView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent event) {
							if( mControllerView.isShowing()){
								mControllerView.hide();
							}else{
								if( videoView.getVisibility() == View.VISIBLE){
									mControllerView.show();
								}
							}
							return false;
						}
					});
				}
			}catch( IllegalStateException e){
				// Failure is reported to the layout's error listener only if one is registered.
				if( MTopLayout.mOnErrorListener != null){
					MTopLayout.mOnErrorListener.onError( 2203);
				}
				e.printStackTrace();
			}
		}
		mVideoHidden = false;
	}
	
	/**
	 * Release is wrapped because releasing a lock that is not held throws; isRelease is reset
	 * either way.
	 */
	public static void deactivate() {
		MTopLayout.setOrientationForVideo(false);

		if( !isRelease){
			try{
				wakeLock.release();
			}catch( Exception e){
				e.printStackTrace();
			}
			isRelease = true;
		}
		mIsFullScreen = false;
		mVideoState = VideoState.NotPlaying;
		videoView.stopPlayback();
		disableVideoPlayer();
		hideVideoPlayer();
		// Removing the view here forces the next activation to build a new one.
		if(!isVideoRelease){
			mParent.removeView(videoView);
			isVideoRelease = true;
		}
		mAspectBar.setVisibility(View.GONE);
		mControllerView.hide();
		mVideoObject.isPlaying = false;
		// CoreLib is told once, both generally and for this video id, even if completion and error
		// both lead here.
		if (!mNotifyVideoStopped) {
			mNotifyVideoStopped = true;
			CoreLib.notifyVideoStopped();
			CoreLib.notifyVideoStoppedById(mVideoId);
		}
	}
	
	/**
	 * Called as the host rectangle moves; it hides and pauses the player when nothing plays or the
	 * rectangle leaves the content area, otherwise repositions it.
	 */
	public static void setRegion(int x, int y, int width, int height) {
		// Don't show when in thumbMode
		if( MTopLayout.getThumbnailModeView() != null && MTopLayout.getThumbnailModeView().getThumbnailView() != null
				&& MTopLayout.getThumbnailModeView().getThumbnailView().getVisibility() == View.VISIBLE)
			return;
		
		// Make sure the video is in range horizontally and vertically to show.
		boolean validLocation = (x > -5 && x + width < (MTopLayout.getContentWidth() + 5))
				&& (y > -5 && y + height < (MTopLayout.getContentHeight() + 5));
		// Allows 5 pixels of slack on each edge: with content 1024 wide, x = -3 and width 1020
		// gives 1017 < 1029 and is valid, while x = -6 is not.
		if( mVideoState != VideoState.NotPlaying){
			if( validLocation){
				mLayoutOverFrame.setVisibility(View.INVISIBLE);
			}else if (Build.MODEL.contentEquals("SHW-M500W")){
				int x_offset, y_offset;
				x_offset = (int) ((MTopLayout.getDisplayWidth() - MTopLayout.getContentWidth()) / 2);
				y_offset = (int) ((MTopLayout.getDisplayHeight() - MTopLayout.getContentHeight()) / 2);
				MTopLayout.positionView( mLayoutOverFrame, x_offset + x, y_offset + y, width, height);
				mLayoutOverFrame.setVisibility(View.VISIBLE);
			}else{
				// Other devices keep showing the video outside the content area.
				validLocation = true;
			}
		}
		// Hiding happens once: if the player is already hidden, nothing is paused again.
		if (mVideoState == VideoState.NotPlaying || !validLocation) {
			if (!mVideoHidden) {
				videoView.pause();
				hideVideoPlayer();
			}
			return;
		}

		// A position above zero means frames are rendering, so the cover can go and the view
		// background is cleared.
		if( videoView.getCurrentPosition() > 0){
			mVideoCoverFrame.setVisibility( View.GONE);
			mParent.removeView(mVideoCoverFrame);
			videoView.setBackgroundColor( Color.TRANSPARENT);
		}else{
			mVideoCoverFrame.setVisibility( View.VISIBLE);
		}
		
		// When another layer than the app layer is active, hide the video player completely.
		if (!MTopLayout.getShowAppLayer()) {
			hideVideoPlayer();
			return;
		}
		
		// In full screen the player fills the display while the controller still receives the
		// region and works out its own full-screen placement.
		if (mIsFullScreen) {
			positionVideoPlayer(0, 0, (int) MTopLayout.getDisplayWidth(), (int) MTopLayout.getDisplayHeight());
			positionVideoController( MTopLayout.mActivity, x, y, width, height);
		} else {
			positionVideoPlayer(x, y, width, height);
			positionVideoController( MTopLayout.mActivity, x, y, width, height);
		}

		// Show if needed.
		if (mVideoHidden) {
			mControllerView.show();
		}
		mVideoHidden = false;
	}

	/**
	 * Milliseconds while playing; 0 when paused or stopped, not the paused position.
	 */
	public static int currentTime(){
		if(videoView != null && videoView.isPlaying()){
			return videoView.getCurrentPosition();
		}else{
			return 0;
		}
	}

	/**
	 * Skips while thumbnails are visible or the toolbar side is open; otherwise replays the
	 * recorded activation from the saved start time.
	 */
	public static void resume(){
		if( MTopLayout.getThumbnailModeView() != null && MTopLayout.getThumbnailModeView().getThumbnailView().getVisibility() == View.VISIBLE )
			return;

		if( MTopLayout.getMenuBarView().getToolbarSideOpen())
			return;

		if(mVideoObject.isPlaying){
			CoreLib.notifyVideoResume(mVideoId);
			if( mVideoObject.status == VideoState.Fullscreen){
				VideoManager.activate(mVideoObject.id, mVideoObject.fileName, mVideoObject.isUrl, mVideoObject.showControls,
						mVideoObject.startTime);
			}else if( mVideoObject.status == VideoState.Region){
				VideoManager.activateRegion(mVideoObject.id, mVideoObject.fileName, mVideoObject.x, mVideoObject.y, 
						mVideoObject.width, mVideoObject.height, mVideoObject.isUrl, mVideoObject.showControls, mVideoObject.startTime);
			}
		}
		// On API 26 and above a non-playing view is re-attached and its resume is deferred to
		// onHighVersionListener; below that it resumes at once unless the controller's isButton
		// reports true.
		if( VideoManager.videoView != null){
			if (Build.VERSION.SDK_INT >= 26) {
				if( !mVideoObject.isPlaying){
					VideoManager.mParent.removeView(videoView);
					VideoManager.mParent.addView(videoView);
					MVideoView.setHighVersionListener(onHighVersionListener);
				}
			}else{
				if (!mControllerView.isButton()){
					VideoManager.videoView.resume();
					mControllerView.updatePausePlay();
				}
			}
		}
	}

	public static void updateController(){
		mControllerView.updatePausePlay();
	}

	/**
	 * Callback that MVideoView runs on the API 26 path to finish resuming and refresh the
	 * play/pause button.
	 */
	static CVideoView.OnHighVersionListener onHighVersionListener = new CVideoView.OnHighVersionListener() {

		@Override
		public void onResume() {
			VideoManager.videoView.resume();
			mControllerView.updatePausePlay();
		}
	};

	/**
	 * startTime uses integer division, so 12345 ms is stored as 12 seconds and resume restarts on
	 * the whole second.
	 */
	public static void pause(){
		if( isPlaying()){
			videoView.pause();
			mVideoObject.isPlaying = isPlaying();
		}else{
			mVideoObject.isPlaying = isPlaying();
		}
		mVideoObject.startTime = videoView.getCurrentPosition() / 1000;
	}
	
	/**
	 * Clears the snapshot, so a later resume starts nothing.
	 */
	public static void onDestroy(){
		videoView.onDestroy();
		mParent.removeView( videoView);
		videoObjectinit( VideoState.NotPlaying, 0, "", 0, 0, 0, 0, false, false, 0f);
	}

	public static boolean isPlaying(){
		if(videoView != null){
			return videoView.isPlaying();
		}else{
			return false;
		}
	}
	
	public static boolean isPause(){
		
		return videoView.isPause();
	}

	/**
	 * The layout params hold the display coordinates set by positionVideoPlayer; the comparisons
	 * are strict, so touches exactly on an edge count as outside.
	 */
	public static boolean isTouchingInVideoRegion(final MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		MTopLayout.LayoutParams params = (MTopLayout.LayoutParams) videoView.getLayoutParams();
		if (x > params.x && x < params.x + params.width && y > params.y && y < params.y + params.height)
			return true;
		return false;
	}

	/**
	 * Puts a 45 dp bar along the video's bottom edge, lowered 5 dp: at density 2 with y = 100, h =
	 * 300 and no offset, cy = 100 + 10 + 300 - 90 = 320; in full screen it spans the display width
	 * above the navigation bar.
	 */
	public static void positionVideoController(Activity activity, final int x, final int y, final int w, final int h){
		int width = w;
		int cy, cx;
		int y_offset = (int)((MTopLayout.getDisplayHeight() - MTopLayout.getContentHeight()) / 2);
		int x_offset = (int)((MTopLayout.getDisplayWidth() - MTopLayout.getContentWidth()) / 2);
		int bar_height = (int)VideoControllerView.convertDpToPixel(45, mActivity);
		cx = x + x_offset;
		cy = y + y_offset + (int)VideoControllerView.convertDpToPixel(5, mActivity) + h - bar_height;
		if(isPlayingFullscreenVideo() || mIsFullScreen) {
			int screenHeight = 0;
			try{
				screenHeight = VideoControllerView.getScreenHeight( mActivity);
			}catch( Exception e){
				// Falls back to the content height if the screen height cannot be read.
				screenHeight = (int)MTopLayout.getContentHeight();
			}
			cy = screenHeight - bar_height - getNavigationBarHeight( activity);
			cx = 0;
			width = (int)MTopLayout.getDisplayWidth();
		}

		setControllerY( cy);
		setControllerX( cx);

		MTopLayout.positionView( mControllerView, cx, cy, width, bar_height);
	}

	/**
	 * Returns the system navigation bar height only on large screens that have a navigation bar,
	 * otherwise 0.
	 */
	public static int getNavigationBarHeight(Activity activity) {
		Resources resources = activity.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		int statusBarHeight = 0;
		if (resourceId > 0) {
			if( checkHasNavigationBar( activity) && isPad(activity)){
				statusBarHeight = resources.getDimensionPixelSize(resourceId);
			}
		}
		return statusBarHeight;
	}
	
	/**
	 * Large and extra-large size classes both count, since the masked value is compared with >=.
	 */
	public static boolean isPad(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * A navigation bar is assumed when the real display size exceeds the app's usable size; below
	 * API 17 the real values stay 0, so the differences are negative and the method returns false.
	 */
	public static boolean checkHasNavigationBar(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();

		// getRealSize(Point) : include screen and navigation bar.
		// getSize(Point) : include screen but doesn't include navigation bar.
		DisplayMetrics dm = new DisplayMetrics();

		if (Build.VERSION.SDK_INT >= 17) {
			display.getRealMetrics(dm);
		}

		// Get real size.
		int realHeight = dm.heightPixels;
		int realWidth = dm.widthPixels;

		display.getMetrics(dm);

		// Get offset size.
		int offsetHeight = dm.heightPixels;
		int offsetWidth = dm.widthPixels;

		int subHeight = realHeight - offsetHeight;
		int subWidth = realWidth - offsetWidth;

		// Check if has offset size.
		if (subWidth > 0 || subHeight > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Converts content coordinates to display coordinates by adding the centring offset, then in
	 * full screen replaces the bounds with the display and letterboxes to the video's ratio.
	 */
	public static void positionVideoPlayer(int x, int y, int w, int h) {
		int width = w;
		int height = h;
		int cx, cy;
		int x_offset = (int) ((MTopLayout.getDisplayWidth() - MTopLayout.getContentWidth()) / 2);
		int y_offset = (int) ((MTopLayout.getDisplayHeight() - MTopLayout.getContentHeight()) / 2);
		cx = x + x_offset;
		cy = y + y_offset;
		if (isPlayingFullscreenVideo() || mIsFullScreen) {
			cx = 0;
			cy = 0;
			w = (int) MTopLayout.getDisplayWidth();
			h = (int) MTopLayout.getDisplayHeight();
			width = w;
			height = h;
		}

		if (!isPlayingFullscreenVideo() && !mIsFullScreen) {

			mAspectflag = false;

		} else { // Only do correction for full screen videos, region videos are
					// too small to do correction.

			int videoW = videoView.getVideoWidth();
			int videoH = videoView.getVideoHeight();

			if (videoW > 0) { // We need to query the correct dimension to be
								// calculated. 0 means it hasn't been parsed
								// yet.

				// depend on the screen ratio change the scale with the source
				// ratio
				float f = (float) videoW / (float) videoH; // width/height ratio

				// The source ratio is compared with the display's ratio.
				// Example: a 1920x800 video (f = 2.4) on w=1280, h=800 gives height 1280/2.4 =
				// 533, centred by y_offset2 = 400 - 266 = 134.
				if (f > (float) w / (float) h) { // bigger source ratio -> use full
										// width
					width = w;
					// Example the other way: a 640x480 video (f = 1.33) on 1280x800 gets width 800
					// * 1.33 = 1066, centred by x_offset2 = 640 - 533 = 107.
					height = (int) ((float) w / f);
				} else if (f < (float) w / (float) h) { // smaller source ratio -> use
												// full height
					height = h;
					width = (int) ((float) h * f);
					mAspectflag = true;
				} else { // same ratio
					width = w;
					height = h;
					mAspectflag = false;
				}

				// Update the video area to a center position based on the
				// video's ratio to the MTopLayout ratio.
				int x_offset2 = w / 2 - width / 2;
				int y_offset2 = h / 2 - height / 2;

				cx += x_offset2;
				cy += y_offset2;
			}
		}

		// These stored values are what the getters below report to other code.
		setVideoHeight( height);
		setVideoWidth( width);
		setVideoX( cx);
		setVideoY( cy);

		MTopLayout.positionView(videoView, cx, cy, width, height);
		// The cover gets the same bounds so its spinner is centred over the video.
		MTopLayout.positionView(mVideoCoverFrame, cx, cy, width, height);
	}


	public static boolean isPlayingFullscreenVideo() {
		return (mVideoState == VideoState.Fullscreen);
	}

	/**
	 * A URL is used as given; otherwise the name is joined to the directory, e.g. "/sdcard/book"
	 * and "a.mp4" give "/sdcard/book/a.mp4".
	 */
	public static String getFullPath( String contentDir) {
		String fullPath;
		if (mIsUrl){
			fullPath = mFileName;
		} else {
			fullPath = contentDir + "/" + mFileName;
		}
		return fullPath;
	}

	private static void disableVideoPlayer() {
		videoView.setVisibility(View.INVISIBLE);
	}


	/**
	 * Hides only the controller and cover and sets the flag; the video view's visibility is left
	 * alone, and setRegion pauses the video before calling this.
	 */
	public static void hideVideoPlayer() {
		mVideoHidden = true;
		mControllerView.hide();
		mVideoCoverFrame.setVisibility(View.INVISIBLE);
		mParent.removeView( mVideoCoverFrame);
	}

	public static int getControllerY(){
		return mControllerY;
	}
	public static int getControllerX(){
		return mControllerX;
	}
	public static void setControllerY(int y){
		mControllerY = y;
	}
	public static void setControllerX(int x){
		mControllerX = x;
	}

	public static int getVideoWidth(){
		return mVideoWidth;
	}
	public static void setVideoWidth(int width){
		mVideoWidth = width;
	}

	public static int getVideoHeight(){
		return mVideoHeight;
	}
	public static void setVideoHeight(int height){
		mVideoHeight = height;
	}

	public static int getVideoX(){
		return mVideoX;
	}
	public static void setVideoX(int x){
		mVideoX = x;
	}

	public static int getVideoY(){
		return mVideoY;
	}
	public static void setVideoY(int y){
		mVideoY = y;
	}
	
	public static boolean isFullScreen(){
		return mIsFullScreen;
	}

	public static void bringControllerToFront(){
		mControllerView.bringToFront();
	}

	public static void bringVideoCoverToFront(){
		mVideoCoverFrame.bringToFront();
	}

	/**
	 * Full-screen videos are torn down through deactivate; region videos only release the player
	 * and wake lock and notify CoreLib, leaving the views and mNotifyVideoStopped untouched.
	 */
	public static void stopVideo(){
		if( videoView != null){
			videoView.stopPlayback();
			videoView.release(true);
		}
		if( VideoManager.isPlayingFullscreenVideo()){
			VideoManager.deactivate();
		}else{
			if( !isRelease){
				try{
					wakeLock.release();
				}catch( Exception e){
					e.printStackTrace();
				}
				isRelease = true;
			}
			CoreLib.notifyVideoStopped();
			CoreLib.notifyVideoStoppedById(mVideoId);
		}
	}

	/**
	 * Overwrites every recorded field except isPlaying, which callers set separately.
	 */
	private static void videoObjectinit( VideoState status, int id, String fileName, int x, int y,
										 int width, int height, Boolean is_url, Boolean showControls, float startTime){
		mVideoObject.status = status;
		mVideoObject.id = id;
		mVideoObject.fileName = fileName;
		mVideoObject.x = x;
		mVideoObject.y = y;
		mVideoObject.width = width;
		mVideoObject.height = height;
		mVideoObject.isUrl = is_url;
		mVideoObject.showControls = showControls;
		mVideoObject.startTime = startTime;
	}

}
