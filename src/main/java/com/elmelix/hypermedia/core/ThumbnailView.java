/*
 * Shows a scrollable grid of page thumbnails, with one column for each article that has pages and
 * that article's pages stacked down the column. The constructor copies each page's thumbnail file
 * into a Thumb_App folder and records its file name by article and page. It also sizes everything
 * from the screen and sets up two bitmap caches and the seek bar. onDraw places every thumbnail
 * from the shared horizontal offset m_addX and the per-article vertical offsets m_AddYs, enlarges
 * the one nearest the center, and loads missing bitmaps on background threads. onTouchEvent locks
 * each drag to one axis, flings with friction through scrollingRunnable, which snaps to the grid,
 * and turns a short tap into hiding this view and changing scene.
 */
package com.elmelix.hypermedia.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Files_Util;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

class ThumbnailView extends View {

	private Context mContext;
	private MTopLayout mTopLayout;

	/**
	 * Page count per article, indexed by article number; an article with zero pages gets no column
	 * and does not advance the column index.
	 */
	private int mPageTotalNum[];
	private int mArticleTotalNum;

	/**
	 * The enlarged size for the centered thumbnail; the constructor replaces both values with a
	 * quarter of the screen size.
	 */
	private float THUMBNAIL_WIDTH_CENTER = 172f; 
	private float THUMBNAIL_HEIGHT_CENTER = 230f;

	/**
	 * The regular thumbnail size; the constructor replaces both values with a fifth of the screen
	 * size.
	 */
	private float THUMBNAIL_WIDTH = 172f; 
	private float THUMBNAIL_HEIGHT = 230f;
	private float ARROW_WIDTH = 35f;
	private float ARROW_HEIGHT = 17f;
	private String ARROW_TOP_KEY = "thumbnail_top_arrow";
	private String ARROW_BOTTOM_KEY = "thumbnail_bottom_arrow";
	/**
	 * Center point of the layout, set in onSizeChanged; all thumbnail positions are measured from
	 * it.
	 */
	private float mWidth_Center = 0;
	private float mHeight_Center = 0;
	/**
	 * Horizontal scroll offset, zero at the first column and negative further right; limitMoveX
	 * keeps it within that range.
	 */
	private float m_addX = 0;
	/**
	 * Vertical scroll offset for each article, so every column keeps its own scroll position.
	 */
	private float[] m_AddYs;

	/**
	 * The article centered on the previous frame, or -1 before any; onDraw compares it with
	 * mCur_Article to snap the column being left.
	 */
	private int mOld_Article = -1;
	private int mCur_Article = -1;  
	private int mCur_Page = -1;	

	private int screenWidth;
	private int screenHeight;

	private LruCache<String, Bitmap> mThumbnailLrucahe;
	/**
	 * Holds enlarged copies for the centered thumbnail, under the same "article_page" keys as
	 * mThumbnailLrucahe.
	 */
	private final LruCache<String, Bitmap> mThumbnailCenter;

	private HashMap<String, Bitmap> mThumbnailArrowMap = new HashMap<String, Bitmap>();

	/**
	 * Set while onDraw runs; the seek bar listener checks it so the progress that onDraw itself
	 * sets does not feed back into m_addX.
	 */
	private boolean mDrawing = false;
	/**
	 * Gaps between thumbnails, a third of the enlarged size; one grid step is a thumbnail size
	 * plus its margin.
	 */
	private float THUMNAIL_WIDTH_MARGIN;
	private float THUMNAIL_HEIGHT_MARGIN;

	/**
	 * Drag axis lock: 0 until a drag passes 10 px, 1 for horizontal, 2 for vertical.
	 */
	private int moveLand = 0; 

	private VelocityTracker mVelocityTracker;
	private static final long REDRAW_DELAY_IN_MILLI = 15;
	private Runnable mScrollingRunnable;


	private class Point2D{

		public float x,y;

		public Point2D(){
			x=0;
			y=0;
		}

		public Point2D(Point2D pt){
			x = pt.x;
			y = pt.y;
		}

		boolean equals(Point2D pt){
			return x==pt.x && y==pt.y;
		}

		void set(Point2D pt){
			x = pt.x;
			y = pt.y;
		}
		
		void set(float sx, float sy){
			// Converts screen coordinates to this view's frame by subtracting its layout offset;
			// the layout params must be MTopLayout.LayoutParams, or the cast throws.
			MTopLayout.LayoutParams lp = (MTopLayout.LayoutParams) getThumbnailView().getLayoutParams();
			x = sx-lp.x;
			y = sy-lp.y;
		}
	}

	/**
	 * Multiplier applied to the scrolling velocity on every redraw
	 * (think about this as a friction coefficient).
	 */
	private static final float FRICTION_FACTOR = 0.8f; 
	/**
	 * Below this speed in either direction the fling stops and the offsets snap to the grid.
	 */
	private static final float VELOCITY_MIN_THRESHOLD = 0.3f;
	/**
	 * Milliseconds between down and up below which a release counts as a tap.
	 */
	private static final int MAX_CLICK_DURATION = 120;

	/**
	 * Unit (in milliseconds) used when computing the velocity.
	 */
	private static final int UNIT_PIXELS_PER_MILLI = 30;


	/*
	 * Keep track of the last event coordinates
	 */
	private HashMap<Integer,Point2D> mEventPrevCoords = new HashMap<Integer,Point2D>();
	/**
	 * Scratch point reused for each event so no new objects are made while moving.
	 */
	private Point2D mEventPt = new Point2D();
	private float mVelocityX=0;
	private float mVelocityY=0;
	private long mStartClickTime;

	/**
	 * Thumbnail file name by [article][page]; each row is sized to the largest page count, so
	 * shorter articles leave trailing nulls.
	 */
	private String[][] mThumbnailIndex;
	/**
	 * Number of articles with at least one page, which is the number of columns drawn.
	 */
	private int mArticleTotalCounter;


	public ThumbnailView(Context context,MTopLayout topLayout){
		super(context);
		mContext = context;
		mTopLayout = topLayout;

		mArticleTotalNum = CoreLib.getMagazineDocumentTemplateTotalArticles();

		mPageTotalNum = new int[mArticleTotalNum];
		m_AddYs = new float[mArticleTotalNum];	

		// On Android O and later with orientation 0, the longer display side becomes the width, so
		// a 1080x1920 report gives screenWidth 1920 and screenHeight 1080.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mTopLayout.getContentInfo().getOrientation() == 0){
			screenHeight = (((Activity)mContext).getWindow().getWindowManager().getDefaultDisplay().getWidth() > ((Activity)mContext).getWindow().getWindowManager().getDefaultDisplay().getHeight())?((Activity)mContext).getWindow().getWindowManager().getDefaultDisplay().getHeight():((Activity)mContext).getWindow().getWindowManager().getDefaultDisplay().getWidth();
			screenWidth = (((Activity)mContext).getWindow().getWindowManager().getDefaultDisplay().getWidth() > ((Activity)mContext).getWindow().getWindowManager().getDefaultDisplay().getHeight())? ((Activity)mContext).getWindow().getWindowManager().getDefaultDisplay().getWidth():((Activity)mContext).getWindow().getWindowManager().getDefaultDisplay().getHeight();
		}
		else{
			screenWidth = ((Activity)mContext).getWindow().getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = ((Activity)mContext).getWindow().getWindowManager().getDefaultDisplay().getHeight();	
		}

		// For a 1920x1080 screen: thumbnail 384x216, enlarged 480x270, margins 160x90, so one step
		// is 544 across and 306 down.
		THUMBNAIL_WIDTH = (screenWidth)*0.20f;
		THUMBNAIL_HEIGHT = (screenHeight)*0.20f;
		THUMBNAIL_WIDTH_CENTER = (screenWidth)*0.25f;
		THUMBNAIL_HEIGHT_CENTER = (screenHeight)*0.25f;
		THUMNAIL_WIDTH_MARGIN = THUMBNAIL_WIDTH_CENTER/3;
		THUMNAIL_HEIGHT_MARGIN = THUMBNAIL_HEIGHT_CENTER/3;

		// Cache limits are in bytes, since sizeOf returns each bitmap's byte count; the center
		// cache gets an eighth of this, 1/64 of the heap.
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8); // an eighth of the heap
		mThumbnailLrucahe = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};

		final int cacheSizeCenter = cacheSize / 8;
		mThumbnailCenter = new LruCache<String, Bitmap>(cacheSizeCenter) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};

		int maxPage = 0;

		for(int i=0;i<mArticleTotalNum;i++){
			mPageTotalNum[i] = CoreLib.getMagazineDocumentTemplateArticlePages(i);
			if(mPageTotalNum[i]>maxPage){
				maxPage = mPageTotalNum[i];
			}
		}

		// Rows use maxPage so any page index of any article fits.
		mThumbnailIndex = new String[mArticleTotalNum][maxPage];

		File thumbDir = new File(MTopLayout.getContentDir()+"/Thumb_App");
		
		thumbDir.mkdir();
	
		// thumbNo counts pages across all articles, so with page counts 2, 0, 3 the first page of
		// article 2 uses thumbnail number 2.
		int thumbNo=0;		
		mArticleTotalCounter = 0;
		for(int i=0;i<mArticleTotalNum;i++){			
			for(int j=0;j<mPageTotalNum[i];j++){
				if(mPageTotalNum[i]!=0) {				
					String thumbFileName = CoreLib.getThumbFileName(thumbNo++);
					// Only the last path segment is kept, and it is both the copy's name in
					// Thumb_App and the index entry that the loader thread reads.
					String[] thumbName =thumbFileName.split("\\/");		
					mThumbnailIndex[i][j] = thumbName[thumbName.length-1];	
				
					String[] ext = thumbName[thumbName.length-1].split("\\.");	
				
					File orgFile = new File(MTopLayout.getContentDir() + "/"+thumbFileName); 
			        Files_Util.copyFile(orgFile.getPath(),thumbDir.getPath()+"/"+thumbName[thumbName.length-1]); 					
					// Copies whose extension is "dbr" are passed to CoreLib.thumbailDecode after
					// copying, and only the copy path is given.
					if(ext[ext.length-1].equals("dbr"))
						CoreLib.thumbailDecode(thumbDir.getPath()+"/"+thumbName[thumbName.length-1]); 					  
				}          				
			}
			
			if(mPageTotalNum[i]!=0)
		     	mArticleTotalCounter++;
		}		


		mThumbnailArrowMap.clear();
		// Arrow drawables are looked up by name at run time through getIdentifier.
		mThumbnailArrowMap.put(ARROW_TOP_KEY,BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("dbp_thumbnail_top_arrow", "drawable", mContext.getPackageName())));
		mThumbnailArrowMap.put(ARROW_BOTTOM_KEY,BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("dbp_thumbnail_bottom_arrow", "drawable", mContext.getPackageName())));

		// Both arrows are placed using the top arrow's size.
		ARROW_WIDTH = mThumbnailArrowMap.get(ARROW_TOP_KEY).getWidth();
		ARROW_HEIGHT = mThumbnailArrowMap.get(ARROW_TOP_KEY).getHeight();

		/*
		 * thumbnailSeekBar setting...
		 */
		final SeekBar seekBar = MTopLayout.getThumbnailModeView().getThumbnailSeekBar();

		// The largest progress is the full span of the columns: with 5 columns and a 544 step it
		// is 4*544 = 2176, and progress is always -m_addX.
		seekBar.setMax((int)(THUMBNAIL_WIDTH*(mArticleTotalCounter-1)+(THUMNAIL_WIDTH_MARGIN*(mArticleTotalCounter-1))));

		MTopLayout.getThumbnailModeView().getThumbnailSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {  
			@Override  
			public void onStopTrackingTouch(SeekBar arg0) {
				// Snaps to the nearest column on release. Java % keeps the sign of m_addX, so
				// -1400 % 544 = -312; that is past half a step (-272), so m_addX becomes
				// -1400+312-544 = -1632, exactly three columns.
				float movePos = m_addX%(THUMBNAIL_WIDTH+THUMNAIL_WIDTH_MARGIN);
				if(movePos<-1*((THUMBNAIL_WIDTH/2)+(THUMNAIL_WIDTH_MARGIN/2))){
					m_addX = m_addX+movePos*-1-(THUMBNAIL_WIDTH+THUMNAIL_WIDTH_MARGIN);
				}					
				else {
					m_addX = m_addX+movePos*-1;
				}

				invalidate();
			}  

			@Override  
			public void onStartTrackingTouch(SeekBar arg0) {
			}  
			@Override  
			public void onProgressChanged(SeekBar seekBar, int progress,  
					boolean fromUser) { 
				// Re-clamps the current column's vertical offset on every progress change.
				m_AddYs[mCur_Article] = limitMoveY(mCur_Article,m_AddYs[mCur_Article]);
				if(!mDrawing){
					m_addX = limitMoveX(progress*-1);
					invalidate();
				}
			}  
		}); 
	}

	public Bitmap resizeBitmapImage(Bitmap image, float targetWidth, float targetHeight) {  

		// Adding 0.5 before truncation rounds to the nearest pixel, so 383.6 becomes 384.
		Bitmap result = Bitmap.createScaledBitmap(image, (int)(targetWidth+0.5f), (int)(targetHeight+0.5f), true);  
		return result;  
	}  

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,  
			int oldHeight) { 
		mWidth_Center = width/2;
		// The vertical center sits three quarters of a thumbnail above mid-height: with height
		// 1080 and thumbnails 216 tall it is 540-162 = 378.
		mHeight_Center = height/2-THUMBNAIL_HEIGHT*3/4;
		super.onSizeChanged(width, height, oldWidth, oldHeight);  
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// Any nested call made while a frame is being drawn does nothing.
		if(!mDrawing){
			mDrawing = true;
			int xPos = 0;
			for(int i=0;i<mArticleTotalNum;i++){
				for(int j=0;j<mPageTotalNum[i];j++){
					if(mPageTotalNum[i]!=0){				 
						// Column xPos is one step right of the previous one, shifted by the
						// scroll: with center 960, width 384, xPos 2 and m_addX -1088, x = 768,
						// which centers it.
						float x = (mWidth_Center-THUMBNAIL_WIDTH/2)+THUMBNAIL_WIDTH*xPos+(THUMNAIL_WIDTH_MARGIN*xPos)+m_addX;
						float y = (mHeight_Center-THUMBNAIL_HEIGHT/2)+THUMBNAIL_HEIGHT*j +(THUMNAIL_HEIGHT_MARGIN*j)+m_AddYs[i];

						// The current page uses the enlarged size in its corner offset, so its
						// bigger bitmap stays centered on the same spot.
						if(mCur_Article==i&&mCur_Page==j){
							x = (mWidth_Center-THUMBNAIL_WIDTH_CENTER/2)+THUMBNAIL_WIDTH*xPos+(THUMNAIL_WIDTH_MARGIN*xPos)+m_addX;
							y = (mHeight_Center-THUMBNAIL_HEIGHT_CENTER/2)+THUMBNAIL_HEIGHT*j +(THUMNAIL_HEIGHT_MARGIN*j)+m_AddYs[i];							
						}
						
						if(checkCenterArticle(x)) { // 가운데 아티클..
							mCur_Article = i;

							if(mOld_Article!=mCur_Article){
								if(mOld_Article>=0){
									// When the centered column changes, the old column's vertical
									// offset is rounded to a whole page step, using the same
									// half-step rule as the horizontal snap.
									float gap = m_AddYs[mOld_Article]%(THUMBNAIL_HEIGHT+THUMNAIL_HEIGHT_MARGIN);					
									if(gap!=0){
										if(mVelocityY>0){
											if(gap<-1*((THUMBNAIL_HEIGHT/2)+(THUMNAIL_HEIGHT_MARGIN/2))) {
												m_AddYs[mOld_Article] += gap*-1-(THUMBNAIL_HEIGHT+THUMNAIL_HEIGHT_MARGIN);
											}					
											else  {
												m_AddYs[mOld_Article] += gap*-1;
											}
										}										
										else{
											if(gap<-1*((THUMBNAIL_HEIGHT/2)+(THUMNAIL_HEIGHT_MARGIN/2))) {
												m_AddYs[mOld_Article] -= gap+(THUMBNAIL_HEIGHT+THUMNAIL_HEIGHT_MARGIN);
											}					
											else  {
												m_AddYs[mOld_Article] -= gap;
											}
										}
									}						
								}	
								mOld_Article = mCur_Article;				
							}

							// Keeps the seek bar at -m_addX; mDrawing is still true, so the
							// listener leaves m_addX alone.
							MTopLayout.getThumbnailModeView().getThumbnailSeekBar().setProgress((int)(m_addX*-1));
							if(checkCenterPage(y)){ // 가운데 페이지..
								mCur_Page = j;
								x = (mWidth_Center-THUMBNAIL_WIDTH_CENTER/2)+THUMBNAIL_WIDTH*xPos+(THUMNAIL_WIDTH_MARGIN*xPos)+m_addX;
								y = (mHeight_Center-THUMBNAIL_HEIGHT_CENTER/2)+THUMBNAIL_HEIGHT*j +(THUMNAIL_HEIGHT_MARGIN*j)+m_AddYs[i];
							}
						}					

						// Off-screen thumbnails are skipped, and their cached bitmap is evicted
						// when adding its size to the cache total would reach the limit.
						if(x<=-THUMBNAIL_WIDTH*2 || x>=screenWidth+THUMBNAIL_WIDTH || y<=-THUMBNAIL_HEIGHT*2 || y>=screenHeight+THUMBNAIL_HEIGHT){
							if(mThumbnailLrucahe.get(i+"_"+j)!=null && (mThumbnailLrucahe.size()+mThumbnailLrucahe.get(i+"_"+j).getByteCount())>=mThumbnailLrucahe.maxSize())
								mThumbnailLrucahe.remove(i+"_"+j);
							continue;
						}

						// A missing bitmap is decoded, scaled and cached on a new thread, and
						// shows up on a later frame; checkCenterArticle already asks for another
						// frame on each pass.
						if(mThumbnailLrucahe.get(i+"_"+j)==null){					
							final String thumbnailKey = i+"_"+j;					
							new Thread(new Runnable() { 
								public void run() {
									File thumbDir = new File(MTopLayout.getContentDir()+"/Thumb_App");	

									thumbDir.mkdir();
									String[] tmp = thumbnailKey.split("_");						

									// The key is split back into the article and page numbers to
									// find the file name.
									String s1 = tmp[0];
									String s2 = tmp[1];
									File file = new File(thumbDir.getPath()+"/"+mThumbnailIndex[Integer.valueOf(s1)][Integer.valueOf(s2)]);		
									Bitmap thumb = null;
									if(file.exists()) {
										try {
											thumb = BitmapFactory.decodeFile(file.getPath());	
										}										
										catch (Exception e){
											e.printStackTrace();
										}
									}	
									final Bitmap bit = resizeBitmapImage(thumb, THUMBNAIL_WIDTH,THUMBNAIL_HEIGHT);
									mThumbnailLrucahe.put(thumbnailKey,bit);	    	
								}
							}).start();
						}								
						else {
							// The enlarged bitmap is made from the cached regular one the first
							// time it is needed, under a lock on the center cache.
							if(mCur_Article==i&&mCur_Page==j){
								synchronized (mThumbnailCenter) {
									if(mThumbnailCenter.get(i+"_"+j)==null){
										mThumbnailCenter.put(i+"_"+j,resizeBitmapImage(mThumbnailLrucahe.get(i+"_"+j),THUMBNAIL_WIDTH_CENTER,THUMBNAIL_HEIGHT_CENTER));	
									}
								}
								canvas.drawBitmap(mThumbnailCenter.get(i+"_"+j),x,y,null);				
							}
							else				
								canvas.drawBitmap(mThumbnailLrucahe.get(i+"_"+j),x,y,null);
						}
					}
				}

				if(mPageTotalNum[i]!=0)
					xPos++;				
			}

			// The arrows are centered across the view, one arrow height above and below the
			// enlarged thumbnail's slot.
			if(mThumbnailArrowMap.get(ARROW_TOP_KEY)!=null)
				canvas.drawBitmap(mThumbnailArrowMap.get(ARROW_TOP_KEY), (mWidth_Center-ARROW_WIDTH/2),((mHeight_Center-THUMBNAIL_HEIGHT_CENTER/2)-ARROW_HEIGHT-ARROW_HEIGHT),null);					
			if(mThumbnailArrowMap.get(ARROW_BOTTOM_KEY)!=null)
				canvas.drawBitmap(mThumbnailArrowMap.get(ARROW_BOTTOM_KEY), (mWidth_Center-ARROW_WIDTH/2),((mHeight_Center+THUMBNAIL_HEIGHT_CENTER/2)+ARROW_HEIGHT),null);							

			mDrawing = false;
		}
	}

	/*쓰레드 재생을 위한 러너블*/	
	private void scrollingRunnable(final Runnable runnable, int Article){
		// The locked axis keeps its velocity and the other one is cleared, so a fling moves on
		// only one axis.
		if(moveLand == 1) {
			mVelocityY = 0;
		}
		else if(moveLand == 2) {
			mVelocityX = 0;
		}

		// Each step adds the velocity and then scales it by 0.8: a start of 10 drops below 0.3
		// after 16 steps, about 240 ms at 15 ms a step.
		m_addX = limitMoveX(m_addX+mVelocityX);
		mVelocityX *= FRICTION_FACTOR;
		m_AddYs[Article] = limitMoveY(Article,m_AddYs[Article]+mVelocityY);
		mVelocityY *= FRICTION_FACTOR;

		// Reposts itself while either velocity is still above the threshold.
		if(mVelocityX>VELOCITY_MIN_THRESHOLD || mVelocityX<-VELOCITY_MIN_THRESHOLD)
			postDelayed(runnable, REDRAW_DELAY_IN_MILLI);
		else if(mVelocityY>VELOCITY_MIN_THRESHOLD || mVelocityY<-VELOCITY_MIN_THRESHOLD)	
			postDelayed(runnable, REDRAW_DELAY_IN_MILLI);

		else {
			// Once both velocities are slow, m_addX and this article's offset are rounded to the
			// nearest grid step, as in the seek bar's release handler.
			float gapX = m_addX%(THUMBNAIL_WIDTH+THUMNAIL_WIDTH_MARGIN);
			float gapY = m_AddYs[Article]%(THUMBNAIL_HEIGHT+THUMNAIL_HEIGHT_MARGIN);	
			
			if(gapX!=0){
				if(mVelocityX>0){
					if(gapX<-1*((THUMBNAIL_WIDTH/2)+(THUMNAIL_WIDTH_MARGIN/2))) {
						m_addX += gapX*-1-(THUMBNAIL_WIDTH+THUMNAIL_WIDTH_MARGIN);
					}
					else  {
						m_addX += gapX*-1;
					}
				}				
				else{
					if(gapX<-1*((THUMBNAIL_WIDTH/2)+(THUMNAIL_WIDTH_MARGIN/2))) {
						m_addX -= gapX+(THUMBNAIL_WIDTH+THUMNAIL_WIDTH_MARGIN);
					}					
					else  {
						m_addX -= gapX;
					}					
				}
			}
		
			if(gapY!=0){
				if(mVelocityY>0){
					if(gapY<-1*((THUMBNAIL_HEIGHT/2)+(THUMNAIL_HEIGHT_MARGIN/2))) {
						m_AddYs[Article] += gapY*-1-(THUMBNAIL_HEIGHT+THUMNAIL_HEIGHT_MARGIN);
					}					
					else  {
						m_AddYs[Article] += gapY*-1;
					}
				}
				else{
					if(gapY<-1*((THUMBNAIL_HEIGHT/2)+(THUMNAIL_HEIGHT_MARGIN/2))) {
						m_AddYs[Article] -= gapY+(THUMBNAIL_HEIGHT+THUMNAIL_HEIGHT_MARGIN);
					}					
					else  {
						m_AddYs[Article] -= gapY;
					}
				}
			}
		}
		invalidate();
	}	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tracker is made on the first event of a gesture and recycled on ACTION_UP.
		if(mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		int action = event.getAction();

		switch (action & MotionEvent.ACTION_MASK){
		/*
		 * Start dragging
		 */			
		case MotionEvent.ACTION_DOWN:
		{
			// A new touch clears the axis lock, stores its start point by pointer id and cancels
			// any fling that is running.
			moveLand = 0;
			final int pointerId = event.getPointerId(0);
			mEventPt.set(event.getX(0), event.getY(0));
			mEventPrevCoords.put(pointerId, new Point2D(mEventPt));
			removeCallbacks(mScrollingRunnable);
			mStartClickTime = Calendar.getInstance().getTimeInMillis();
		}
			break;

			/*
			 * Stop dragging, keep scrolling with the velocity and handle a tap
			 */
		case MotionEvent.ACTION_UP:
		{	
			final int pointerId = event.getPointerId(0);
			mEventPt.set(event.getX(0),event.getY(0));
			mEventPrevCoords.remove(pointerId);

			// With unit 30, velocities are pixels per 30 ms, and scrollingRunnable adds them once
			// per step.
			mVelocityTracker.computeCurrentVelocity(UNIT_PIXELS_PER_MILLI);
			mVelocityX = mVelocityTracker.getXVelocity();
			mVelocityY = mVelocityTracker.getYVelocity();

			// One runnable is created and reused, so removeCallbacks in ACTION_DOWN can cancel it;
			// it reads mCur_Article each time it runs.
			if(mScrollingRunnable == null) {  
				mScrollingRunnable = new Runnable(){
					public void run() {  
						scrollingRunnable(this,mCur_Article);
					}
				};
			}
			post(mScrollingRunnable);	

			long clickDuration = Calendar.getInstance().getTimeInMillis() - mStartClickTime;
			// A quick release is a tap: each thumbnail is hit-tested with the same layout math as
			// onDraw.
			if(clickDuration < MAX_CLICK_DURATION){
				int xPos = 0;						
				for(int i=0;i<mArticleTotalNum;i++){					
					for(int j=0;j<mPageTotalNum[i];j++){					
						float pageWidth = (mWidth_Center-THUMBNAIL_WIDTH/2)+THUMBNAIL_WIDTH*xPos+(THUMNAIL_WIDTH_MARGIN*xPos)+(m_addX);
						float pageHeight = (mHeight_Center-THUMBNAIL_HEIGHT/2)+THUMBNAIL_HEIGHT*j +(THUMNAIL_HEIGHT_MARGIN*j)+(m_AddYs[i]);	

						if(checkCenterArticle(pageWidth)) { // 가운데 아티클..
							if(checkCenterPage(pageHeight)){ // 가운데 페이지..
								pageWidth = (mWidth_Center-THUMBNAIL_WIDTH_CENTER/2)+THUMBNAIL_WIDTH*xPos+(THUMNAIL_WIDTH_MARGIN*xPos)+m_addX;
								pageHeight = (mHeight_Center-THUMBNAIL_HEIGHT_CENTER/2)+THUMBNAIL_HEIGHT*j +(THUMNAIL_HEIGHT_MARGIN*j)+m_AddYs[i];	
							}
						}								

						// The hit area runs from the computed corner and always has the regular
						// thumbnail size, even for the enlarged center one.
						final Rect tappableRect = new Rect((int)(pageWidth),(int)(pageHeight),(int)(pageWidth+THUMBNAIL_WIDTH),(int)(pageHeight+THUMBNAIL_HEIGHT));

						if ( tappableRect.contains( (int)(event.getX(0)), (int)(event.getY(0))) ) {

							/*
							 * If one page is chosen, hide Thumnail view & Show real view..
							 */

							mTopLayout.getGlView().setVisibility(View.VISIBLE);
							MTopLayout.getThumbnailModeView().getThumbnailModeView().setVisibility(View.GONE);	
							getThumbnailView().setVisibility(View.GONE);		

							final int moveArticle = i;
							final int movePage = j;

							// The scene change is deferred by 10 ms and only runs when the tapped
							// page differs from the current one.
							if(CoreLib.getMagazineDocumentTemplateCurArticle()!=i || CoreLib.getMagazineDocumentTemplateCurScene()!=j) {
								// The Handler is bound to the thread handling this touch, and the
								// scene change runs 10 ms later.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										CoreLib.magazineDocumentTemplateSceneChangeTo(moveArticle,movePage);
									}
								}, 10);	
							}
							MTopLayout.getMenuBarView().thumbnailImageChanged(false);					
							mTopLayout.onResume();
						} 
					}
					if(mPageTotalNum[i]!=0){					
						xPos++;				
					}
				}
			}	

			if(mVelocityTracker!=null)
			{
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			invalidate();
		}
		break;

		/*
		 * Drag
		 */
		case MotionEvent.ACTION_MOVE:
		{						
			float dx = 0;
			float dy = 0;
			
			final int pointerId = event.getPointerId(0);
			final Point2D pointCurr = mEventPrevCoords.get(pointerId);
			
			// The delta is taken from the first pointer's last stored position.
			dx = event.getX(0) - pointCurr.x;
			dy = event.getY(0) - pointCurr.y;
			
			// The first axis to pass 10 px wins, and horizontal is checked first. Smaller moves
			// return early without updating stored points, so the delta keeps growing from the
			// down point.
			if(moveLand == 0) {
				if(Math.abs(dx)>10) {
					moveLand = 1;
				}
				else if(Math.abs(dy)>10){
					moveLand = 2;
				}
				else {
					break;
				}
			}
			
			if(moveLand == 1) {			
				m_addX += dx;
				m_addX = limitMoveX(m_addX);
			}
			else {
				m_AddYs[mCur_Article] += dy;
				m_AddYs[mCur_Article] = limitMoveY(mCur_Article,m_AddYs[mCur_Article]);
			}

			// Every pointer's stored position is updated, so the next move's delta counts only new
			// motion.
			for(int p=0; p<event.getPointerCount(); p++){
				{
					final int pointerIndex_tmp = p;
					final int pointerId_tmp = event.getPointerId(pointerIndex_tmp);
					mEventPt.set(event.getX(pointerIndex_tmp), event.getY(pointerIndex_tmp));
					Point2D pointPrev = mEventPrevCoords.get(pointerId_tmp);
					if(pointPrev!=null && !pointPrev.equals(mEventPt)){
						pointPrev.set(mEventPt);
					}
				}
			}
			invalidate();
		}
		break;

		/*
		 * Second pointer down
		 */
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger clears the axis lock, so the next drag picks its axis again.
			moveLand = 0;
			// Shifting the action value gives the index of the pointer that went down.
			final int pointerIndex_down = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			final int pointerId_down = event.getPointerId(pointerIndex_down);
			mEventPt.set(event.getX(pointerIndex_down), event.getY(pointerIndex_down));
			mEventPrevCoords.put(pointerId_down, new Point2D(mEventPt));
			break;

			/*
			 * Second pointer up
			 */
		case MotionEvent.ACTION_POINTER_UP:
			final int pointerIndex_up = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			final int pointerId_up = event.getPointerId(pointerIndex_up);
			mEventPt.set(event.getX(pointerIndex_up), event.getY(pointerIndex_up));
			mEventPrevCoords.remove(pointerId_up);
			break;

		default:
			break;
		}

		// Returns true for every event so this view gets the whole gesture.
		return true;
	}

	/**
	 * @return Whether the thumbnail at the given x position lies in the center column
	 */
	private boolean checkCenterArticle(float pos){	
		invalidate();
		// True when pos lies strictly between center minus the enlarged width and center: with
		// center 960 and width 480, between 480 and 960. Each call invalidates, so each frame asks
		// for another.
		return pos+THUMBNAIL_WIDTH_CENTER/2>mWidth_Center-THUMBNAIL_WIDTH_CENTER/2 && 
				pos+THUMBNAIL_WIDTH_CENTER/2 <mWidth_Center+THUMBNAIL_WIDTH_CENTER/2;
	}

	private boolean checkCenterPage(float pos){	
		invalidate();
		return pos+THUMBNAIL_HEIGHT_CENTER/2>mHeight_Center-THUMBNAIL_HEIGHT_CENTER/2 && 
				pos+THUMBNAIL_HEIGHT_CENTER/2 <mHeight_Center+THUMBNAIL_HEIGHT_CENTER/2;
	}


	private float limitMoveX(float num){		
		// Allowed offsets run from 0 down to -(columns-1) steps: with 5 columns and a 544 step,
		// from 0 to -2176.
		final float maxY = -(THUMBNAIL_WIDTH*(mArticleTotalCounter-1)+(THUMNAIL_WIDTH_MARGIN*(mArticleTotalCounter-1)));
		if(0.0f<num) { // first article
			return 0;
		}
		else if(maxY>num){ // last article
			return maxY;
		}
		else {
			return num; // normal
		}
	}

	private float limitMoveY(int article, float num){
		// Same clamp by page count: an article with 3 pages and a 306 step ranges from 0 to -612.
		final float maxY = -(THUMBNAIL_HEIGHT*(mPageTotalNum[article]-1)+(THUMNAIL_HEIGHT_MARGIN*(mPageTotalNum[article]-1)));
		if(0.0f<num){ // top..
			return 0;
		}
		else if(maxY>num){ // bottom..
			return maxY;
		} 
		else {
			return num; // normal..
		}
	}

	/**
	 * Scrolls so the given page is centered, turning the article number into a column by skipping
	 * articles with no pages.
	 */
	public void setThumbnailCenter(int curArticle, int curPage){
		int pageNull = 0; 
		// With page counts 3, 0, 2 and curArticle 2, one empty article comes before it, so xPos is
		// 1 and m_addX is -544 with a 544 step.
		for(int i=0;i<curArticle;i++){
			if(mPageTotalNum[i]==0) pageNull++;
		}
		
		// column index, skipping articles without pages
		int xPos;
		if(curArticle>=pageNull)
			xPos = curArticle - pageNull;
		else
			xPos = 0;
		
		m_addX = limitMoveX(-((THUMBNAIL_WIDTH*xPos)+(THUMNAIL_WIDTH_MARGIN*xPos)));
		m_AddYs[curArticle] = limitMoveY(curArticle,-((THUMBNAIL_HEIGHT*curPage)+(THUMNAIL_HEIGHT_MARGIN*curPage)));
	}

	/**
	 * Reads mCur_Article and mCur_Page when the delayed task runs, not when it is posted.
	 */
	public void moveToCenterThumbnail(){

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Deferred by 10 ms. The scene changes only if the centered page differs from
				// the current one.
				if(CoreLib.getMagazineDocumentTemplateCurArticle()!=mCur_Article || CoreLib.getMagazineDocumentTemplateCurScene()!=mCur_Page) 
					CoreLib.magazineDocumentTemplateSceneChangeTo(mCur_Article,mCur_Page);
			}
		}, 10);
	}	

	/**
	 * Returns this view; Point2D.set and the tap handler use it for layout params and visibility.
	 */
	public View getThumbnailView(){
		return this;
	}
}
