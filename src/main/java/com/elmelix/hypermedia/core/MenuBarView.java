/*
 * Builds and drives an overlay menu: a top toolbar of buttons and a slide-out side panel whose
 * tabs list contents, bookmarks, search hits and memos, all inflated by resource name into
 * mTopLayout. init must run first, since it creates the dim overlay, wires buttons and tabs,
 * measures widths and builds the three stepping runnables used by the open and close methods. Menu
 * state lives in openToolbar, openToolbar_side and the pixel offset toolbar_dX, which other code
 * reads through getters and can set with setToolbarDX. Every tab switch, open and close passes
 * through setSideMenuSelect, which restyles the tabs and reloads the visible list from CoreLib.
 * Text search runs CoreLib.search on an AsyncTask.
 */
package com.elmelix.hypermedia.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.ViewLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelix.hypermedia.dreambookplayer.MyLocationActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class MenuBarView {
	final String TAG = "MenuBarView";
	
	private Activity mActivity;
	private MTopLayout mTopLayout;

	/**
	 * Each call to init replaces the dim overlay.
	 */
	private ImageView		dim;
	/**
	 * Root inflated from the side-menu layout. It holds both toolbar and toolbar_side, every
	 * button is found inside it by id, and it is the View on which the stepping runnables are
	 * posted and cancelled.
	 */
	private View					toolbarLayoutView;
	private View					toolbar;
	private View					toolbar_side;
	
	/**
	 * Side panel offset in pixels. It is 0 when the panel is closed and toolbar_sideWidth once it
	 * is fully open. The open and close steps move it, and runableToolbarSide compares it with a
	 * midpoint.
	 */
	private int						toolbar_dX = 0;
	
	/**
	 * When openToolbar_side is true, openToolbar is true as well: setToolbarSideOpen sets both,
	 * and setToolbarOpen and setToolbarClose clear the side flag.
	 */
	private boolean					openToolbar_side = false;
	private boolean					openToolbar = false;
	
	/**
	 * Each runnable calls its stepping method with itself. That lets a step repost the same object
	 * every 5 ms, and lets setToolbarSideOpen and setToolbarSideClose cancel it with
	 * removeCallbacks.
	 */
	private Runnable				runnableToolbarSide;
	private Runnable				runnableToolbarSideOpen;
	private Runnable				runnableToolbarSideClose;
	
	/**
	 * Natural widths taken from measure(0, 0) in init, and read again in setToolbarOpen.
	 */
	private int						toolbarLayoutViewWidth;
	private int						toolbarWidth;
	private int						toolbar_sideWidth;

	public enum SELECT_SIDE_MENU {CONTENTS, BOOKMARKS, SEARCH, MEMO}
	/**
	 * Tab shown in the side panel. It survives open and close, so reopening the panel restores the
	 * same tab.
	 */
	private SELECT_SIDE_MENU		curentSelectmenu;
	
	private ArrayList<ContentsArticleListData> contentsList = new ArrayList<ContentsArticleListData>();
	private ArrayList<BookmarkListData> bookmarksList = new ArrayList<BookmarkListData>();
	/**
	 * searchList is what the search tab shows: deduplicated hits, or one null entry meaning no
	 * results. searchHitList keeps every hit in CoreLib's order, and a row's position in it is the
	 * index passed to CoreLib.gotoSearch.
	 */
	private ArrayList<SearchListData> searchList = new ArrayList<SearchListData>();
	private ArrayList<SearchListData> searchHitList = new ArrayList<SearchListData>();
	private ArrayList<MemoListData> memosList = new ArrayList<MemoListData>();

	private TextView sideMenuContentsTextView;
	private TextView sideMenuBookmarksTextView;
	private TextView sideMenuSearchTextView;
	private TextView sideMenuMemoTextView;

	private View sideMenuContentsView;
	private View sideMenuBookmarksView;
	private View sideMenuSearchView;
	private View sideMenuMemoView;
	
	private ContentsAdapter 		contentsAdapter;
	private BookmarksAdapter 		bookmarksAdapter;
	private SearchAdapter 			searchAdapter;
	private MemosAdapter 			memosAdapter;

	private ListView				sideListView;
	private TextView 				tv_search_num;
	private EditText				editText_search;
	private ImageView				imageView_search_clean;
	private AnimationDrawable 		mSearchProgressAnim;
	/**
	 * The contents list is read from CoreLib only once, when this flag is first found false.
	 * Bookmarks and memos are reloaded every time their tab is selected.
	 */
	private boolean					contentsListInit = false;
	/**
	 * Captured when a search starts rather than read live from the edit box. This keeps row
	 * highlighting and the match length sent to gotoSearch tied to the search that produced the
	 * list.
	 */
	private String					searchingKeyword = "";
	private InputMethodManager imm;
	/**
	 * Tracks whether the search box's soft keyboard was shown. openSearchKeyboard and
	 * closeSearchKeyboard call the InputMethodManager only when this flag changes.
	 */
	private boolean 				isOpenSearchKeyboard = false;
	
	public MenuBarView(Activity activity, MTopLayout topLayout) {
		mActivity = activity;
		mTopLayout = topLayout;
	}
	
	/**
	 * Every layout, id, drawable, anim and string in this class is looked up by name with
	 * getIdentifier against the activity's package, using the Resources returned here.
	 */
	private Resources getResources()
	{
		return mTopLayout.getResources();
	}
	
	public View getDim()
	{
		return dim;
	}
	
	public int getToolbarLayoutViewWidth()
	{
		return toolbarLayoutViewWidth;
	}
	
	public int getToolbarWidth()
	{
		return toolbarWidth;
	}
	
	public int getToolbarSideWidth()
	{
		return toolbar_sideWidth;
	}
	
	public boolean getToolbarOpen()
	{
		return openToolbar;
	}
	
	public boolean getToolbarSideOpen()
	{
		return openToolbar_side;
	}
	
	public void setToolbarDX(int dx)
	{
		toolbar_dX = dx;
	}
	
	public int getToolbarDX()
	{
		return toolbar_dX;
	}
	
	/**
	 * Posting this runnable after changing toolbar_dX through setToolbarDX settles the side panel
	 * fully open or fully closed, depending on which side of the midpoint the offset lies.
	 */
	public Runnable getRunnableToolbarSide()
	{
		return runnableToolbarSide;
	}
	
	/**
	 * Every other method depends on the views and runnables created here. The dim overlay is added
	 * to mTopLayout before toolbarLayoutView, so with the usual child drawing order the menu draws
	 * above it. The menu starts INVISIBLE and is revealed by setToolbarOpen or fadeInAnimation.
	 */
	public void init()
    {			
		dim = new ImageView(mActivity);
		dim.setBackgroundColor(Color.parseColor("#77000000"));
		dim.setLayoutParams(new MTopLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
		dim.setVisibility(View.GONE);
		dim.setClickable(false);
		mTopLayout.addView(dim);
		
		curentSelectmenu = SELECT_SIDE_MENU.CONTENTS;
		
		imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Inflated with no parent, so the root's layout params are set explicitly in
		// setMenuButtonLayout before it is added to mTopLayout.
		toolbarLayoutView = inflater.inflate(getResources().getIdentifier("dbp_side_menu_bar", "layout", mActivity.getPackageName()), null );
		
		toolbar_side = toolbarLayoutView.findViewById(getResources().getIdentifier("menuLayout_side", "id", mActivity.getPackageName()));	
		toolbar = toolbarLayoutView.findViewById(getResources().getIdentifier("menuLayout_bar", "id", mActivity.getPackageName()));
	
		// The button setup has to run after inflation and before the side-menu setup.
		// setSideMenuEvent uses the fields that setSideMenuLayout assigns, so those two must also
		// keep this order.
		setMenuButtonLayout();
		setMenuButtonEvent();
		mTopLayout.addView(toolbarLayoutView);
		toolbarLayoutView.setVisibility(View.INVISIBLE);
		
		// A touch anywhere on the toolbar hides the search keyboard. Returning false leaves the
		// event unconsumed, so the buttons inside still receive their clicks.
		toolbar.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(isOpenSearchKeyboard){
					closeSearchKeyboard();
				}
				return false;
			}
		});
		
		setSideMenuLayout();
		setSideMenuEvent();
		
		// measure(0, 0) passes UNSPECIFIED specs, so these widths are the natural content widths
		// before the view has gone through a layout pass.
		toolbarLayoutView.measure(0, 0);
		toolbar_side.measure(0, 0);
		toolbar.measure(0, 0);
		
		toolbarLayoutViewWidth 	= toolbarLayoutView.getMeasuredWidth();
		toolbarWidth 			= toolbar.getMeasuredWidth();
		toolbar_sideWidth 		= toolbar_side.getMeasuredWidth();
		
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics(); 

	    int width = mTopLayout.getScreenWidth();
	    int height = mTopLayout.getScreenHeight();
	   	    
	    ContentInfo info = mTopLayout.getContentInfo();
	    // Chooses which screen side counts as the width. Orientation 1 takes the shorter side, 0
	    // takes the longer, and any other value keeps the reported width. For a 1080x1920 screen,
	    // 1 gives 1080 and 0 gives 1920.
	    int landscape_position = width;
	    if(info.getOrientation() == 1){
	    	if(landscape_position > height){
	    		landscape_position = height;
	    	}
	    } else if(info.getOrientation() == 0){
	    	if(landscape_position < height){
	    		landscape_position = height;
	    	}
	    }
	    
	    width = landscape_position;
	    
		float density = metrics.density;
		// When the menu plus 60 px is wider than that width, the side-menu scroll view gets 2 x
		// menu - width in dp. Example: menu 1200 px, width 1080 px, density 3 gives 400 + (400 -
		// 360) = 440.
		if (toolbarLayoutViewWidth+60 > width) {
			float layoutWidth = ((float)toolbarLayoutViewWidth / density);
			layoutWidth += layoutWidth - (((float)width / density));
			
			View view = toolbarLayoutView.findViewById(getResources().getIdentifier("horizontalScrollView_side_menu", "id", mActivity.getPackageName()));
			ViewLayout.setLayoutParam(mActivity, view, (int)layoutWidth, ViewLayout.NONE, ViewLayout.NONE, ViewLayout.NONE);
		}
		
		//side menu
		runnableToolbarSide = new Runnable() {
			public void run() {
				runableToolbarSide(this);
			}
		};
		
		runnableToolbarSideOpen = new Runnable() {
			public void run() {
				runableToolbarSideOpen(this);
			}
		};
		
		runnableToolbarSideClose = new Runnable() {
			public void run() {
				runableToolbarSideClose(this);
			}
		};
    }
	
	/**
	 * Makes tv visible at alpha 0 together with the menu root. On the next pass of the calling
	 * thread's message loop it restores alpha 1 and starts the fade-in, so the view does not
	 * appear at full opacity before the animation begins.
	 */
	public void fadeInAnimation(View tv) {
		final Animation animationFadeIn = AnimationUtils.loadAnimation(mActivity,
				getResources().getIdentifier("dbp_fade_in", "anim", mActivity.getPackageName()));
		tv.setAlpha(0);
		tv.setVisibility(View.VISIBLE);
		toolbarLayoutView.setVisibility(View.VISIBLE);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				tv.setAlpha(1);
				tv.startAnimation(animationFadeIn);
			}
		});
	}

	/**
	 * The fade-out starts on the next message-loop pass. When it ends, tv is left at alpha 0 and
	 * the whole menu root goes INVISIBLE. Callers clear the open flags before this runs.
	 */
	public void fadeOutAnimation(final View tv) {
		tv.setAlpha(1);
		final Animation animationFade = AnimationUtils.loadAnimation(mActivity,
				getResources().getIdentifier("dbp_fade_out", "anim", mActivity.getPackageName()));
		animationFade.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				tv.setAlpha(0);
				toolbarLayoutView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		new Handler().post(new Runnable() {
			@Override
			public void run() {
				tv.startAnimation(animationFade);
			}
		});
	}
	
	/**
	 * Gives the menu root full width and content height at offset 0,0, then hands each of the
	 * seven top buttons to ViewLayout with 40 by 40.
	 */
	private void setMenuButtonLayout(){
	
		MTopLayout.LayoutParams params = new MTopLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
		toolbarLayoutView.setLayoutParams(params);
		
		//Top button
		View view = toolbarLayoutView.findViewById(getResources().getIdentifier("btnHome", "id", mActivity.getPackageName()));	
		ViewLayout.setLayoutParam(mActivity, view, 40, 40, ViewLayout.NONE, ViewLayout.NONE);
	
		//Top button
		view = toolbarLayoutView.findViewById(getResources().getIdentifier("btnContentsList", "id", mActivity.getPackageName()));	
		ViewLayout.setLayoutParam(mActivity, view, 40, 40, ViewLayout.NONE, ViewLayout.NONE);
		
		//Top button
		view = toolbarLayoutView.findViewById(getResources().getIdentifier("btnTextSearch", "id", mActivity.getPackageName()));	
		ViewLayout.setLayoutParam(mActivity, view, 40, 40, ViewLayout.NONE, ViewLayout.NONE);
		
		//Top button
		view = toolbarLayoutView.findViewById(getResources().getIdentifier("btnShare", "id", mActivity.getPackageName()));	
		ViewLayout.setLayoutParam(mActivity, view, 40, 40, ViewLayout.NONE, ViewLayout.NONE);
		
		//Top button
		view = toolbarLayoutView.findViewById(getResources().getIdentifier("btnBookmark", "id", mActivity.getPackageName()));	
		ViewLayout.setLayoutParam(mActivity, view, 40, 40, ViewLayout.NONE, ViewLayout.NONE);
		
		//Top button
		view = toolbarLayoutView.findViewById(getResources().getIdentifier("btnThumbnail", "id", mActivity.getPackageName()));	
		ViewLayout.setLayoutParam(mActivity, view, 40, 40, ViewLayout.NONE, ViewLayout.NONE);
		
		//Top button
		view = toolbarLayoutView.findViewById(getResources().getIdentifier("btnLocation", "id", mActivity.getPackageName()));	
		ViewLayout.setLayoutParam(mActivity, view, 40, 40, ViewLayout.NONE, ViewLayout.NONE);
	}

	/**
	 * Every top button except Thumbnail and Location first closes the thumbnail view if it is
	 * visible, so the thumbnail view is not left showing when a menu action starts.
	 */
	private void setMenuButtonEvent(){
		//Button event
		toolbarLayoutView.findViewById(getResources().getIdentifier("btnHome", "id", mActivity.getPackageName()))
		.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {	
				if(mTopLayout.getThumbnailModeView().getThumbnailView().getVisibility() == View.VISIBLE){
					mTopLayout.getThumbnailModeView().closeThumbnailView();			
				}
				closeSearchKeyboard();
				// Runs a single close step. If toolbar_dX is still above zero, that step keeps
				// reposting itself every 5 ms. The home action is posted separately, 10 ms later.
				runableToolbarSideClose(runnableToolbarSideClose);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						CoreLib.onClickHome();
					}
				}, 10);
				
			}
		});
		
		toolbarLayoutView.findViewById(getResources().getIdentifier("btnContentsList", "id", mActivity.getPackageName()))
		.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {	
				if(mTopLayout.getThumbnailModeView().getThumbnailView().getVisibility() == View.VISIBLE){
					mTopLayout.getThumbnailModeView().closeThumbnailView();			
				}
				
				// Starts the opening animation only when the panel is closed. The Contents tab is
				// selected in either case.
				if(!openToolbar_side)
					runableToolbarSideOpen(runnableToolbarSideOpen);
				closeSearchKeyboard();
				curentSelectmenu = SELECT_SIDE_MENU.CONTENTS;
				setSideMenuSelect(curentSelectmenu);
				
			}
		});
		
		toolbarLayoutView.findViewById(getResources().getIdentifier("btnTextSearch", "id", mActivity.getPackageName()))
		.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {	
				if(mTopLayout.getThumbnailModeView().getThumbnailView().getVisibility() == View.VISIBLE){
					mTopLayout.getThumbnailModeView().closeThumbnailView();			
				}
				
				// No explicit keyboard close is needed here, because setSideMenuSelect always
				// hides the search keyboard first.
				if(!openToolbar_side)
					runableToolbarSideOpen(runnableToolbarSideOpen);
				
				curentSelectmenu = SELECT_SIDE_MENU.SEARCH;
				setSideMenuSelect(curentSelectmenu);			
			}
		});
		
		toolbarLayoutView.findViewById(getResources().getIdentifier("btnShare", "id", mActivity.getPackageName()))
		.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {	
				if(mTopLayout.getThumbnailModeView().getThumbnailView().getVisibility() == View.VISIBLE){
					mTopLayout.getThumbnailModeView().closeThumbnailView();			
				}
				
				closeSearchKeyboard();
				// mOnShareListener is dereferenced directly, so it must be set on mTopLayout
				// before this button can be tapped.
				mTopLayout.mOnShareListener.onShare();
			}
		});
		
		toolbarLayoutView.findViewById(getResources().getIdentifier("btnBookmark", "id", mActivity.getPackageName()))
		.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {	
				if(mTopLayout.getThumbnailModeView().getThumbnailView().getVisibility() == View.VISIBLE){
					mTopLayout.getThumbnailModeView().closeThumbnailView();			
				}
				closeSearchKeyboard();
				// After CoreLib.onClickBookmark, the local list is rebuilt from CoreLib: count
				// first, thumbnail data next, then each item by index. The icon follows
				// pageHasBookmark for the current article and scene. The list view is refreshed
				// only while the bookmarks tab is showing.
				CoreLib.onClickBookmark();
				bookmarksList.clear();
				int ea = CoreLib.getBookmarksListDataInit();
				CoreLib.getBookmarksThumbnailListDataInit();
				for(int i=0;i<ea;i++){
					BookmarkListData item = new BookmarkListData();
					item = CoreLib.getBookmarksListData(item, i);
					bookmarksList.add(item);
				}
				
				boolean isBookmark = CoreLib.pageHasBookmark( CoreLib.getMagazineDocumentTemplateCurArticle(), CoreLib.getMagazineDocumentTemplateCurScene() );
				bookmarkImageChanged(isBookmark);
				if(curentSelectmenu == SELECT_SIDE_MENU.BOOKMARKS){
					sideListView.setAdapter(bookmarksAdapter);
					bookmarksAdapter.notifyDataSetChanged();
				}
			}
		});
		
		toolbarLayoutView.findViewById(getResources().getIdentifier("btnThumbnail", "id", mActivity.getPackageName()))
		.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {	
				closeSearchKeyboard();
				// The thumbnail button also starts closing the side panel, then toggles the
				// thumbnail view on its current visibility.
				runableToolbarSideClose(runnableToolbarSideClose);
				
				if(mTopLayout.getThumbnailModeView().getThumbnailView().getVisibility() == View.VISIBLE){
					mTopLayout.getThumbnailModeView().closeThumbnailView();			
				} else {
					mTopLayout.getThumbnailModeView().openThumbnailView();
				}
			}
		});
		
		toolbarLayoutView.findViewById(getResources().getIdentifier("btnLocation", "id", mActivity.getPackageName()))
		.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {	
				// Starts MyLocationActivity without changing any menu state or closing the
				// keyboard.
				Intent intent = new Intent(mActivity, MyLocationActivity.class);
				mActivity.startActivity(intent);
			}
		});
	
	}
	
	/**
	 * Caches the four tab labels and their indicator views, hides the search progress row and sets
	 * the initial Contents highlight. It also creates all four adapters. The contents adapter is
	 * attached at once but stays empty until setSideMenuSelect(CONTENTS) fills contentsList.
	 */
	private void setSideMenuLayout() {
		sideMenuContentsTextView = (TextView) toolbarLayoutView.findViewById(getResources().getIdentifier("textView_sidemenu_Contents", "id", mActivity.getPackageName()));
		sideMenuBookmarksTextView = (TextView) toolbarLayoutView.findViewById(getResources().getIdentifier("textView_sidemenu_Bookmarks", "id", mActivity.getPackageName()));
		sideMenuSearchTextView = (TextView) toolbarLayoutView.findViewById(getResources().getIdentifier("textView_sidemenu_Search", "id", mActivity.getPackageName()));
		sideMenuMemoTextView = (TextView) toolbarLayoutView.findViewById(getResources().getIdentifier("textView_sidemenu_Memo", "id", mActivity.getPackageName()));

		sideMenuContentsView = toolbarLayoutView.findViewById(getResources().getIdentifier("view_sidemenu_Contents", "id", mActivity.getPackageName()));
		sideMenuBookmarksView = toolbarLayoutView.findViewById(getResources().getIdentifier("view_sidemenu_Bookmarks", "id", mActivity.getPackageName()));
		sideMenuSearchView = toolbarLayoutView.findViewById(getResources().getIdentifier("view_sidemenu_Search", "id", mActivity.getPackageName()));
		sideMenuMemoView = toolbarLayoutView.findViewById(getResources().getIdentifier("view_sidemenu_Memo", "id", mActivity.getPackageName()));
		
		tv_search_num = 		(TextView) toolbarLayoutView.findViewById(getResources().getIdentifier("search_num", "id", mActivity.getPackageName()));

		View view = toolbarLayoutView.findViewById(getResources().getIdentifier("searchbar_image", "id", mActivity.getPackageName()));	
		ViewLayout.setLayoutParam(mActivity, view , 24, 24, ViewLayout.NONE, ViewLayout.NONE);
		
		toolbarLayoutView.findViewById(getResources().getIdentifier("searchProgress_layout", "id", mActivity.getPackageName()))
						.setVisibility(View.GONE);
		
		sideMenuContentsTextView.setTextColor(Color.parseColor("#f1994d"));
		sideMenuContentsView.setVisibility(View.VISIBLE);
		
		curentSelectmenu = SELECT_SIDE_MENU.CONTENTS;
		
		sideListView = (ListView) toolbarLayoutView.findViewById(getResources().getIdentifier("sideListView", "id", mActivity.getPackageName()));
		// As on the toolbar, touching the list hides the search keyboard but returns false, so
		// scrolling and row clicks still work.
		sideListView.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(isOpenSearchKeyboard){
					closeSearchKeyboard();
				}
				return false;
			}
		});
		contentsAdapter = new ContentsAdapter();
		bookmarksAdapter = new BookmarksAdapter();
		searchAdapter = new SearchAdapter();
		memosAdapter = new MemosAdapter();
		sideListView.setAdapter(contentsAdapter);
		
		editText_search = 			(EditText) toolbarLayoutView.findViewById(getResources().getIdentifier("editText_searchbar", "id", mActivity.getPackageName()));
		imageView_search_clean =	(ImageView) toolbarLayoutView.findViewById(getResources().getIdentifier("imageView_search_clean", "id", mActivity.getPackageName()));
	}
	
	/**
	 * Each tab label stores its enum in curentSelectmenu and hands it to setSideMenuSelect, which
	 * does all restyling and reloading.
	 */
	private void setSideMenuEvent() {
		sideMenuContentsTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				curentSelectmenu = SELECT_SIDE_MENU.CONTENTS;
				setSideMenuSelect(curentSelectmenu);
			}
		});
		sideMenuBookmarksTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				curentSelectmenu = SELECT_SIDE_MENU.BOOKMARKS;
				setSideMenuSelect(curentSelectmenu);
			}
		});
		sideMenuSearchTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				curentSelectmenu = SELECT_SIDE_MENU.SEARCH;
				setSideMenuSelect(curentSelectmenu);
			}
		});
		sideMenuMemoTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				curentSelectmenu = SELECT_SIDE_MENU.MEMO;
				setSideMenuSelect(curentSelectmenu);
			}
		});
		
		sideMenuContentsView = toolbarLayoutView.findViewById(getResources().getIdentifier("view_sidemenu_Contents", "id", mActivity.getPackageName()));
		sideMenuBookmarksView = toolbarLayoutView.findViewById(getResources().getIdentifier("view_sidemenu_Bookmarks", "id", mActivity.getPackageName()));
		sideMenuSearchView = toolbarLayoutView.findViewById(getResources().getIdentifier("view_sidemenu_Search", "id", mActivity.getPackageName()));
		sideMenuMemoView = toolbarLayoutView.findViewById(getResources().getIdentifier("view_sidemenu_Memo", "id", mActivity.getPackageName()));
		
		// Touching the search box marks the keyboard open and shows it. Returning false lets the
		// EditText still take focus and place the cursor.
		editText_search.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				openSearchKeyboard();
				return false;
			}
		});
		// For Enter, a search starts only on ACTION_DOWN, but the event is consumed in both
		// phases. One key press therefore runs one search.
		editText_search.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				if(arg1 == KeyEvent.KEYCODE_ENTER)
				{
					if(arg2.getAction() == KeyEvent.ACTION_DOWN)
						menubarTextSearch();
					return true;
				}
				
				return false;
			}
			
		});
		
		// The clear icon is visible only while the box has text. INVISIBLE rather than GONE keeps
		// its space in the layout.
		TextWatcher tw = new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if(s.length()>0){
					imageView_search_clean.setVisibility(View.VISIBLE);
				} else {
					imageView_search_clean.setVisibility(View.INVISIBLE);
				}
			}
		}; 
		editText_search.addTextChangedListener(tw);
		
		imageView_search_clean.setVisibility(View.INVISIBLE);
		imageView_search_clean.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // Emptying the text fires the watcher above, which hides this icon again.
                editText_search.setText("");
			}
		});
	}
	
	/**
	 * Hides the keyboard, shows the progress row and starts the frame animation held as the
	 * progress image's background, which must be an AnimationDrawable for this cast. It then
	 * launches SearchTask, whose onPostExecute stops the animation and hides the row.
	 */
	public void menubarTextSearch(){
		closeSearchKeyboard();
		
		toolbarLayoutView.findViewById(getResources().getIdentifier("searchProgress_layout", "id", mActivity.getPackageName()))
							.setVisibility(View.VISIBLE);
		ImageView progressImage = 
			(ImageView) toolbarLayoutView.findViewById(getResources().
					getIdentifier("imageView_searchProgress", "id", mActivity.getPackageName()));
		mSearchProgressAnim = (AnimationDrawable) progressImage.
				getBackground();
		mSearchProgressAnim.start();
		
		new SearchTask().execute("");
	}
	 
	/**
	 * Drops earlier copies of hits that match a later hit on name, text and textSize, then returns
	 * the same list, now changed. For [A, A2, A3] all matching, A is collected twice and A2 once,
	 * and removeAll, which compares with equals, leaves [A3]. The last hit of each matching group
	 * is the one kept.
	 */
	public ArrayList removeRepetition(ArrayList<SearchListData> list){		
		ArrayList<SearchListData> result=new ArrayList<SearchListData>();
			int j = -1;
			for(int i=0; i<list.size(); i++){
				for( int k=0; k<list.size(); k++ ){
					if( k>i&&list.get(i).searchListName.equals(list.get(k).searchListName)&&list.get(i).searchText.equals(list.get(k).searchText)&&list.get(i).textSize==list.get(k).textSize){
						if(j != i) result.add(list.get(i));
						j = k;
					}
				}
			}
		
			list.removeAll(result);
		
		return list;
	}

	/**
	 * Public way to switch tabs. The open and close methods also call it to refresh the current
	 * tab.
	 */
	public void setCurentSideMenu(SELECT_SIDE_MENU select)
	{
		curentSelectmenu = select;
		setSideMenuSelect(curentSelectmenu);
	}
	
	public SELECT_SIDE_MENU getCurentSideMenu()
	{
		return curentSelectmenu;
	}
	
	/**
	 * Always hides the keyboard first. For the chosen tab it highlights that label, shows only
	 * that tab's indicator, swaps the Contents and Search button icons to match, and shows the
	 * search bar only on the Search tab. A null select matches no branch, so only the final icon
	 * reset runs.
	 */
	private void setSideMenuSelect(SELECT_SIDE_MENU select) {
		closeSearchKeyboard();
		if (select == SELECT_SIDE_MENU.CONTENTS) {
			tv_search_num.setVisibility(View.GONE);
			
			sideMenuContentsTextView.setTextColor(Color.parseColor("#f1994d"));
			sideMenuContentsView.setVisibility(View.VISIBLE);
			
			sideMenuBookmarksTextView.setTextColor(Color.parseColor("#ffffff"));
			sideMenuBookmarksView.setVisibility(View.GONE);
			
			sideMenuSearchTextView.setTextColor(Color.parseColor("#ffffff"));
			sideMenuSearchView.setVisibility(View.GONE);
			
			sideMenuMemoTextView.setTextColor(Color.parseColor("#ffffff"));
			sideMenuMemoView.setVisibility(View.GONE);
			
			
			int id = getResources().getIdentifier("dbp_button_menu_contents_open", "drawable", mActivity.getPackageName());
			((ImageView) toolbarLayoutView.findViewById(getResources().getIdentifier("btnContentsList", "id", mActivity.getPackageName()))).
				setImageResource(id);
			
			int id2 = getResources().getIdentifier("dbp_button_menu_search_close", "drawable", mActivity.getPackageName());
			((ImageView) toolbarLayoutView.findViewById(getResources().getIdentifier("btnTextSearch", "id", mActivity.getPackageName()))).
			setImageResource(id2);
			toolbarLayoutView.findViewById(getResources().getIdentifier("view_searchbar", "id", mActivity.getPackageName())).setVisibility(View.GONE);
			
			// Count first, then each item filled by index into a fresh object. The flag stops
			// later selections from reloading.
			if(!contentsListInit)
			{
				contentsList.clear();
				int ea = CoreLib.getContentsArticlesListDataInit();
				for(int i=0;i<ea;i++){
					ContentsArticleListData item = new ContentsArticleListData();
					item = CoreLib.getContentsArticleListData(item, i);
					contentsList.add(item);
				}
				contentsListInit = true;
			}

			sideListView.setAdapter(contentsAdapter);
			contentsAdapter.notifyDataSetChanged();

		} else if (select == SELECT_SIDE_MENU.BOOKMARKS) {
			tv_search_num.setVisibility(View.GONE);
			
			sideMenuContentsTextView.setTextColor(Color.parseColor("#ffffff"));
			sideMenuContentsView.setVisibility(View.GONE);
			
			sideMenuBookmarksTextView.setTextColor(Color.parseColor("#f1994d"));
			sideMenuBookmarksView.setVisibility(View.VISIBLE);
			
			sideMenuSearchTextView.setTextColor(Color.parseColor("#ffffff"));
			sideMenuSearchView.setVisibility(View.GONE);
			
			sideMenuMemoTextView.setTextColor(Color.parseColor("#ffffff"));
			sideMenuMemoView.setVisibility(View.GONE);
			
			int id = getResources().getIdentifier("dbp_button_menu_contents_close", "drawable", mActivity.getPackageName());
			((ImageView) toolbarLayoutView.findViewById(getResources().getIdentifier("btnContentsList", "id", mActivity.getPackageName()))).
				setImageResource(id);
			
			int id2 = getResources().getIdentifier("dbp_button_menu_search_close", "drawable", mActivity.getPackageName());
			((ImageView) toolbarLayoutView.findViewById(getResources().getIdentifier("btnTextSearch", "id", mActivity.getPackageName()))).
			setImageResource(id2);
			toolbarLayoutView.findViewById(getResources().getIdentifier("view_searchbar", "id", mActivity.getPackageName())).setVisibility(View.GONE);
			
			// Reloaded on every selection. The thumbnail data is initialised before the items are
			// fetched, the same order the bookmark button uses.
			bookmarksList.clear();
			int ea = CoreLib.getBookmarksListDataInit();
			CoreLib.getBookmarksThumbnailListDataInit();
			for(int i=0;i<ea;i++){
				BookmarkListData item = new BookmarkListData();
				item = CoreLib.getBookmarksListData(item, i);
				bookmarksList.add(item);
			}

			sideListView.setAdapter(bookmarksAdapter);
			bookmarksAdapter.notifyDataSetChanged();


		} else if (select == SELECT_SIDE_MENU.SEARCH) {
			sideMenuContentsTextView.setTextColor(Color.parseColor("#ffffff"));
			sideMenuContentsView.setVisibility(View.GONE);
			
			sideMenuBookmarksTextView.setTextColor(Color.parseColor("#ffffff"));
			sideMenuBookmarksView.setVisibility(View.GONE);
			
			sideMenuSearchTextView.setTextColor(Color.parseColor("#f1994d"));
			sideMenuSearchView.setVisibility(View.VISIBLE);
			
			sideMenuMemoTextView.setTextColor(Color.parseColor("#ffffff"));
			sideMenuMemoView.setVisibility(View.GONE);
			
			int id = getResources().getIdentifier("dbp_button_menu_contents_close", "drawable", mActivity.getPackageName());
			((ImageView) toolbarLayoutView.findViewById(getResources().getIdentifier("btnContentsList", "id", mActivity.getPackageName()))).
				setImageResource(id);
			
			int id2 = getResources().getIdentifier("dbp_button_menu_search_open", "drawable", mActivity.getPackageName());
			((ImageView) toolbarLayoutView.findViewById(getResources().getIdentifier("btnTextSearch", "id", mActivity.getPackageName()))).
			setImageResource(id2);
			toolbarLayoutView.findViewById(getResources().getIdentifier("view_searchbar", "id", mActivity.getPackageName())).setVisibility(View.VISIBLE);
			
			sideListView.setAdapter(searchAdapter);
			searchAdapter.notifyDataSetChanged();
			
			// The count label appears only when there are real results. An empty list, or the
			// single null entry SearchTask leaves for no results, keeps it hidden.
			if(!(searchAdapter.getCount() == 0 || searchAdapter.getItem(0) == null)){
				tv_search_num.setVisibility(View.VISIBLE);
			}

		} else if (select == SELECT_SIDE_MENU.MEMO) {
			tv_search_num.setVisibility(View.GONE);
			
			sideMenuContentsTextView.setTextColor(Color.parseColor("#ffffff"));
			sideMenuContentsView.setVisibility(View.GONE);
			
			sideMenuBookmarksTextView.setTextColor(Color.parseColor("#ffffff"));
			sideMenuBookmarksView.setVisibility(View.GONE);
			
			sideMenuSearchTextView.setTextColor(Color.parseColor("#ffffff"));
			sideMenuSearchView.setVisibility(View.GONE);
			
			sideMenuMemoTextView.setTextColor(Color.parseColor("#f1994d"));
			sideMenuMemoView.setVisibility(View.VISIBLE);
			
			int id = getResources().getIdentifier("dbp_button_menu_contents_close", "drawable", mActivity.getPackageName());
			((ImageView) toolbarLayoutView.findViewById(getResources().getIdentifier("btnContentsList", "id", mActivity.getPackageName()))).
				setImageResource(id);
			
			int id2 = getResources().getIdentifier("dbp_button_menu_search_close", "drawable", mActivity.getPackageName());
			((ImageView) toolbarLayoutView.findViewById(getResources().getIdentifier("btnTextSearch", "id", mActivity.getPackageName()))).
			setImageResource(id2);
			toolbarLayoutView.findViewById(getResources().getIdentifier("view_searchbar", "id", mActivity.getPackageName())).setVisibility(View.GONE);
			
			memosList.clear();
			// Memos are reloaded from CoreLib's current count every time this tab is selected.
			int ea = CoreLib.getMemos();
			
			Log.i("DBPlayer", "memolist Ea : " + ea);
			for(int i=0;i<ea;i++){
				MemoListData item = new MemoListData();
				item = CoreLib.getMemosListData(item, i);
				memosList.add(item);
			}

			sideListView.setAdapter(memosAdapter);
			memosAdapter.notifyDataSetChanged();


		}
		// While the panel is closed, both button icons go back to their closed images, overriding
		// what the branch above set. This runs whenever a closed toolbar refreshes its tab.
		if(!openToolbar_side){
			int id = getResources().getIdentifier("dbp_button_menu_contents_close", "drawable", mActivity.getPackageName());
			((ImageView) toolbarLayoutView.findViewById(getResources().getIdentifier("btnContentsList", "id", mActivity.getPackageName()))).
				setImageResource(id);
			
			int id2 = getResources().getIdentifier("dbp_button_menu_search_close", "drawable", mActivity.getPackageName());
			((ImageView) toolbarLayoutView.findViewById(getResources().getIdentifier("btnTextSearch", "id", mActivity.getPackageName()))).
			setImageResource(id2);
		}
	}
	
	/**
	 * Each tap on empty space moves through the menu states. With the side panel open, a tap hides
	 * the keyboard if it is showing, and otherwise starts closing the panel. With only the toolbar
	 * open, a tap fades it out. Otherwise a tap fades it in.
	 */
	public void ClickEmptySpace() {
		if (openToolbar_side) {
			if( isOpenSearchKeyboard ){
				closeSearchKeyboard();
			}else {
				runableToolbarSideClose(runnableToolbarSideClose);
			}
		} else if (openToolbar) {
			setToolbarClose(true);
		} else {
			setToolbarOpen(true);
		}
	}
	
	/**
	 * Shows the toolbar with the side panel closed and the offset at 0, either faded in or at
	 * once. It reads the three widths again, since the menu may have been laid out by now, then
	 * refreshes the current tab.
	 */
	public void setToolbarOpen(boolean bAnimation) {
		openToolbar = true;			
		openToolbar_side = false;
		toolbar_dX = 0;
		
		if (bAnimation) {
			fadeInAnimation(toolbar);
		} else {
			toolbar.setAlpha(1.0f);
			toolbar.setVisibility(View.VISIBLE);
			toolbarLayoutView.setVisibility(View.VISIBLE);
		}
		
		toolbarLayoutViewWidth = toolbarLayoutView.getMeasuredWidth();
		toolbarWidth = toolbar.getMeasuredWidth();
		toolbar_sideWidth = toolbar_side.getMeasuredWidth();
		
		setCurentSideMenu(curentSelectmenu);
	}
	
	/**
	 * Clears both flags and the offset, and hides the dim, the keyboard and the toolbar. Without
	 * animation the root becomes GONE at once. The fade-out path instead leaves it INVISIBLE when
	 * the animation ends.
	 */
	public void setToolbarClose(boolean bAnimation) {
		openToolbar = false;
		openToolbar_side = false;
		toolbar_dX = 0;
		
		if (bAnimation) {
			fadeOutAnimation(toolbar);
		} else {
			toolbar.setAlpha(0.0f);
			toolbar.setVisibility(View.GONE);
			toolbarLayoutView.setVisibility(View.GONE);
		}

		setCurentSideMenu(curentSelectmenu);
		closeSearchKeyboard();
		dim.setVisibility(View.GONE);
	}
	
	/**
	 * End state of opening: offset at full width and dim shown. Pending steps of all three
	 * runnables are cancelled, so a queued close step cannot pull the offset back. mTopLayout is
	 * paused unless it already is; setToolbarSideClose resumes it only if it is paused.
	 */
	public void setToolbarSideOpen() {		
		openToolbar = true;		
		openToolbar_side = true;
		toolbar_dX = toolbar_sideWidth;
		dim.setVisibility(View.VISIBLE);
		
		setCurentSideMenu(curentSelectmenu);
		
		toolbarLayoutView.removeCallbacks(runnableToolbarSideOpen);
		toolbarLayoutView.removeCallbacks(runnableToolbarSideClose);
		toolbarLayoutView.removeCallbacks(runnableToolbarSide);
		
		if(!mTopLayout.getMTopLayoutPause())
			mTopLayout.onPause();
	}
	
	/**
	 * End state of closing. It leaves openToolbar unchanged, so the toolbar stays up after the
	 * panel slides away. It also cancels every pending step and resumes mTopLayout if it was
	 * paused.
	 */
	public void setToolbarSideClose() {
		
		openToolbar_side = false;
		dim.setVisibility(View.GONE);
		toolbar_dX = 0;
		
		setCurentSideMenu(curentSelectmenu);
		closeSearchKeyboard();
		toolbarLayoutView.removeCallbacks(runnableToolbarSideOpen);
		toolbarLayoutView.removeCallbacks(runnableToolbarSideClose);
		toolbarLayoutView.removeCallbacks(runnableToolbarSide);
		
		if(mTopLayout.getMTopLayoutPause()) 
			mTopLayout.onResume();
	}
	
	/**
	 * Settles the panel from its current offset against the midpoint (side width - toolbar width)
	 * / 2. With side 600 and toolbar 100 the midpoint is 250: an offset of 300 opens and 200
	 * closes. The same runnable keeps being reposted by whichever step runs.
	 */
	public void runableToolbarSide(Runnable runnable) {

		if (toolbar_dX > (toolbar_sideWidth - toolbarWidth) / 2) {
			runableToolbarSideOpen(runnable);
		} else {		
			runableToolbarSideClose(runnable);
		}
	}
	
	/**
	 * Each step adds a third of the side width, using integer division. For 600 the offsets are
	 * 200, 400 and 600, so it opens on the third step. For 601 the step is still 200, and it opens
	 * on the fourth step at 800.
	 */
	public void runableToolbarSideOpen(Runnable runnable) {
		if(!mTopLayout.getRunMainLoop())
			mTopLayout.setRunMainLoop(true);
		
		toolbar_dX += getToolbarSideWidth()/3;
		
		if (toolbar_dX >= toolbar_sideWidth) 
			setToolbarSideOpen();
		else 
			toolbarLayoutView.postDelayed(runnable, 5);
	}
	
	/**
	 * Each step subtracts a tenth of the side width. For 600 that is 60 px per 5 ms post, so a
	 * full close takes ten steps. Like the open step, it first makes sure mTopLayout's main-loop
	 * flag is on.
	 */
	public void runableToolbarSideClose(Runnable runnable) {
		if(!mTopLayout.getRunMainLoop())
			mTopLayout.setRunMainLoop(true);
		
		toolbar_dX -= (getToolbarSideWidth()/10);
		
		if (toolbar_dX <= 0) 
			setToolbarSideClose();
		else 
			toolbarLayoutView.postDelayed(runnable, 5);
	}
	
	/**
	 * Picks the bookmark button's on or off drawable. Callers pass the result of
	 * CoreLib.pageHasBookmark for the current page.
	 */
	public void bookmarkImageChanged(boolean check){
		if(check){
			int resId = getResources().getIdentifier("dbp_button_menu_bookmark_on", "drawable", mActivity.getPackageName());		
			((ImageView) toolbarLayoutView.findViewById(getResources().getIdentifier("btnBookmark", "id", mActivity.getPackageName()))).
				setImageResource(resId);
		} else {
			int resId = getResources().getIdentifier("dbp_button_menu_bookmark_off", "drawable", mActivity.getPackageName());		
			((ImageView) toolbarLayoutView.findViewById(getResources().getIdentifier("btnBookmark", "id", mActivity.getPackageName()))).
				setImageResource(resId);
		}
	}
	
	/**
	 * Picks the thumbnail button's open or closed drawable from check.
	 */
	public void thumbnailImageChanged(boolean check){
		if(check){
			int resId = getResources().getIdentifier("dbp_button_menu_thumbnail_open", "drawable", mActivity.getPackageName());		
			((ImageView) toolbarLayoutView.findViewById(getResources().getIdentifier("btnThumbnail", "id", mActivity.getPackageName()))).
				setImageResource(resId);
		} else {
			int resId = getResources().getIdentifier("dbp_button_menu_thumbnail_close", "drawable", mActivity.getPackageName());		
			((ImageView) toolbarLayoutView.findViewById(getResources().getIdentifier("btnThumbnail", "id", mActivity.getPackageName()))).
				setImageResource(resId);
		}
	}
	
	public View getMenuView(){
		return toolbarLayoutView;
	}
	
	/**
	 * Rows over contentsList, numbered from 1 by list position. holder is one shared field that
	 * each getView call resets, so it only stays valid within that call.
	 */
	public class ContentsAdapter extends BaseAdapter {
		private ContentsViewHolder holder;
		private LayoutInflater inflater;

		public class ContentsViewHolder {
			private TextView textMain;
			private TextView textpage;
		}

		public ContentsAdapter() {
			inflater = (LayoutInflater) mActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}

		@Override
		public int getCount() {
			return contentsList.size();
		}

		@Override
		public Object getItem(int idx) {
			return contentsList.get(idx);
		}

		@Override
		public long getItemId(int idx) {			
			return idx;
		}

		@Override
		public View getView(final int idx, View convertView, ViewGroup parent) {
			final ContentsArticleListData contentsListData = (ContentsArticleListData) contentsList.get(idx);
			final int articleIndex = contentsListData.articleIndex;
			// The current article is read each time a row is bound. Rows for that article get the
			// highlight colour and all others are white.
			final int curArticleIndex = CoreLib.getMagazineDocumentTemplateCurArticle();
			
			if (convertView == null) {
				convertView = inflater.inflate(getResources().getIdentifier("dbp_side_menu_contentslist_row", "layout", mActivity.getPackageName()), parent, false);

				holder = new ContentsViewHolder();
				holder.textMain = (TextView) convertView.findViewById(getResources().getIdentifier("textView_contents_name", "id", mActivity.getPackageName()));
				holder.textpage = (TextView) convertView.findViewById(getResources().getIdentifier("textView_contents_page", "id", mActivity.getPackageName()));

				convertView.setTag(holder);
			} else {
				holder = (ContentsViewHolder) convertView.getTag();
			}

			String itemText = contentsListData.contentsArticleListName;
			holder.textMain.setText(itemText);
			holder.textpage.setText( String.valueOf(idx + 1) );

			if(articleIndex == curArticleIndex){
			holder.textMain.setTextColor(0xfff1994d);
			holder.textpage.setTextColor(0xfff1994d);
			} else {
				holder.textMain.setTextColor(Color.WHITE);
				holder.textpage.setTextColor(Color.WHITE);
			}
			
			// The scene change waits 100 ms and is skipped when the row's article is already
			// current. The panel closes straight away through setToolbarSideClose, not through the
			// stepped close.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(articleIndex != CoreLib.getMagazineDocumentTemplateCurArticle())CoreLib.magazineDocumentTemplateSceneChangeTo(articleIndex, 0);
						}
					}, 100);
					setToolbarSideClose();
				}
			});
			
			return convertView;
		}

	}

	/**
	 * Bookmark rows show a thumbnail, name, article-page label and saved time. A tap jumps to the
	 * bookmark, and a long press offers to delete it.
	 */
	public class BookmarksAdapter extends BaseAdapter {
		private BookmarksViewHolder holder;
		private LayoutInflater inflater;

		private class BookmarksViewHolder {
			private ImageView bookmarkThumbnail;
			private TextView bookmarkName;
			private TextView bookmarkPage;
			private TextView bookmarkTime;

		}

		public BookmarksAdapter() {
			inflater = (LayoutInflater) mActivity.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE );
		}

		@Override
		public int getCount() {
			return bookmarksList.size();
		}

		@Override
		public Object getItem(int idx) {
			return bookmarksList.get(idx);
		}

		@Override
		public long getItemId(int idx) {

			return idx;
		}

		@Override
		public View getView(final int idx, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(getResources().getIdentifier("dbp_side_menu_bookmarklist_row", "layout", mActivity.getPackageName()), parent, false);

				holder = new BookmarksViewHolder();
				holder.bookmarkThumbnail = (ImageView) convertView.findViewById(getResources().getIdentifier("imageViewbookmark_thumbnail", "id", mActivity.getPackageName()));
				holder.bookmarkName = (TextView) convertView.findViewById(getResources().getIdentifier("textView_bookmark_name", "id", mActivity.getPackageName()));
				holder.bookmarkPage = (TextView) convertView.findViewById(getResources().getIdentifier("textView_bookmark_page", "id", mActivity.getPackageName()));
				holder.bookmarkTime = (TextView) convertView.findViewById(getResources().getIdentifier("textView_bookmark_time", "id", mActivity.getPackageName()));

				convertView.setTag(holder);
			} else {
				holder = (BookmarksViewHolder) convertView.getTag();
			}
			final BookmarkListData tempBookamrkList = (BookmarkListData) bookmarksList.get(idx);
			final int bookAmarkarticleIndex = tempBookamrkList.articleIndex;
			final int bookMarkCurArticleIndex = CoreLib.getMagazineDocumentTemplateCurArticle();
			

			if (tempBookamrkList != null) {
				// Only the last path segment of the stored thumbnail name is used, looked up under
				// the content directory's Thumb_App folder. For "x/y/p3.jpg" the file read is
				// contentDir + "/Thumb_App/p3.jpg".
				String[] thumbnailNames = tempBookamrkList.thumbnailFileName.split("\\/");

				int thumbnailLength = thumbnailNames.length;
				String thumbnailFileStr = thumbnailNames[thumbnailLength-1];

				
				String path = mTopLayout.getContentDir()+"/Thumb_App/"+thumbnailFileStr;
				File thumbFile = new File(path);

				if(thumbFile.exists()){
					// Scaled to 20% of the display's width and height separately, for example
					// 1080x1920 gives 216x384, so the aspect ratio follows the display rather than
					// the image.
					Bitmap bitmap = BitmapFactory.decodeFile(thumbFile.getPath());

					Display display = mActivity.getWindowManager().getDefaultDisplay();
					int dWidth = display.getWidth();
					int dHeight = display.getHeight();

					holder.bookmarkThumbnail.setImageBitmap(resizeBitmapImage(bitmap, dWidth*0.2f, dHeight*0.2f));
				} else {
					int id = getResources().getIdentifier("dbp_thumbnail_none", "drawable", mActivity.getPackageName());
					holder.bookmarkThumbnail.setImageResource(id);
				}

				String itemText = tempBookamrkList.bookmarkListName;
				holder.bookmarkName.setText(itemText);

				// Zero-based indices are shown from 1: article 2, page 0 reads "3-1".
				holder.bookmarkPage.setText(String.valueOf(tempBookamrkList.articleIndex + 1) + "-" + String.valueOf(tempBookamrkList.pageIndex + 1));

				// date holds seconds and is converted to milliseconds. getYear is counted from
				// 1900 and getMonth from 0, which explains the offsets below. Fields are in the
				// default time zone.
				Date date = new Date(tempBookamrkList.date*1000L);
				String ampm = "AM";
				int hours = date.getHours();
				int minute = date.getMinutes();
				String strHours = Integer.toString(hours);
				String strMinute = Integer.toString(minute);

				// Hours from 12 are shown as PM minus 12, hour 0 as 12, padded to two digits; minutes
				// are padded too, while month and day are not. Example: 15:07 shows as "PM 03:07".
				if(date.getHours()>=12){
					ampm = "PM";
					hours = date.getHours() - 12;
				}
				if(hours==0){hours = 12;}
				if(hours<10){strHours = "0" + Integer.toString(hours);} else {strHours = Integer.toString(hours);}
				if(minute<10){strMinute = "0" + Integer.toString(minute);}
				
				String stringDate = Integer.toString(date.getYear()+ 1900);
				stringDate += "/" + Integer.toString(date.getMonth()+1);
				stringDate += "/" + Integer.toString(date.getDate());
				stringDate += " " + ampm + " " +  strHours + ":" + strMinute;
				
				
				holder.bookmarkTime.setText(stringDate);
				if(bookAmarkarticleIndex == bookMarkCurArticleIndex){
					holder.bookmarkName.setTextColor(0xfff1994d);
					holder.bookmarkPage.setTextColor(0xfff1994d);
					holder.bookmarkTime.setTextColor(0xfff1994d);
				}else {
					holder.bookmarkName.setTextColor(Color.WHITE);
					holder.bookmarkPage.setTextColor(Color.WHITE);
					holder.bookmarkTime.setTextColor(Color.WHITE);
				}

			}

			// The item is fetched again by position when the delayed runnable runs, 100 ms after
			// the panel has closed.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							BookmarkListData tempBookamrkList = (BookmarkListData) bookmarksList.get(idx);
							CoreLib.magazineDocumentTemplateSceneChangeTo(tempBookamrkList.articleIndex, tempBookamrkList.pageIndex);
						}
					}, 100);
					setToolbarSideClose();
				}
			});
			
			// The confirmation dialog is not cancellable, so the user must choose yes or no. Yes
			// removes the bookmark by article and page, updates the toolbar icon for the current
			// page, and rebuilds the list from CoreLib.
			convertView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					 AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					 builder.setMessage(mActivity.getString(getResources().getIdentifier("delete_bookmark_message", "string", mActivity.getPackageName())))
				       .setCancelable(false)
				       .setPositiveButton(getResources().getIdentifier("yes", "string", mActivity.getPackageName()), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   CoreLib.removeBookmark(tempBookamrkList.articleIndex, tempBookamrkList.pageIndex);
				        	   
				        	   boolean isBookmark = CoreLib.pageHasBookmark( CoreLib.getMagazineDocumentTemplateCurArticle(), CoreLib.getMagazineDocumentTemplateCurScene() );
				        	   bookmarkImageChanged(isBookmark);
				        	   
				        	   bookmarksList.clear();
				        	   int ea = CoreLib.getBookmarksListDataInit();
				        	   CoreLib.getBookmarksThumbnailListDataInit();
				        	   for (int i=0; i<ea; i++) {
				        		   BookmarkListData item = new BookmarkListData();
				        		   item = CoreLib.getBookmarksListData(item, i);
				        		   bookmarksList.add(item);
				        	   }
				        	   
				        	   sideListView.setAdapter(bookmarksAdapter);
				        	   bookmarksAdapter.notifyDataSetChanged();
				        	   
				           }
				       })
				       .setNegativeButton(getResources().getIdentifier("no", "string", mActivity.getPackageName()), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				           }
				       });
				    AlertDialog alert = builder.create();
				    alert.show();

					return true;
				}
			});
			return convertView;
		}

	}

	/**
	 * Rows over searchList. A null entry shows the no-results message with blank name and page
	 * fields.
	 */
	public class SearchAdapter extends BaseAdapter {
		private SearchViewHolder holder;
		private LayoutInflater inflater;

		private class SearchViewHolder {
			private TextView textMain;
			private TextView searchName;
			private TextView searchPage;
		}

		public SearchAdapter() {
			inflater = (LayoutInflater) mActivity.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE );
		}

		@Override
		public int getCount() {

			return searchList.size();
		}

		@Override
		public Object getItem(int idx) {
			return searchList.get(idx);
		}

		@Override
		public long getItemId(int idx) {

			return idx;
		}

		@Override
		public View getView(final int idx, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(getResources().getIdentifier("dbp_side_menu_searchlist_row", "layout", mActivity.getPackageName()), parent, false);

				holder = new SearchViewHolder();
				holder.textMain = (TextView) convertView.findViewById(getResources().getIdentifier("textView_search_main", "id", mActivity.getPackageName()));
				holder.searchName = (TextView) convertView.findViewById(getResources().getIdentifier("textView_search_name", "id", mActivity.getPackageName()));
				holder.searchPage = (TextView) convertView.findViewById(getResources().getIdentifier("textView_search_page", "id", mActivity.getPackageName()));

				convertView.setTag(holder);
			} else {
				holder = (SearchViewHolder) convertView.getTag();
			}

			final SearchListData searchData = (SearchListData) searchList.get(idx); 
			
			if (searchData != null) {
				int ea = searchingKeyword.length();
				int text_ea = searchData.searchText.length();
				
				int leadBezel = 0;
				
				// Long hit texts are trimmed at the front: leadBezel is textSize - 30 when
				// textSize is at least 30, otherwise 0. textSize 45 drops the first 15 characters.
				if(searchData.textSize>=30)
					leadBezel = searchData.textSize - 30;
				
				if(leadBezel<0)
					leadBezel = 0;
				Log.i("DBPlayer", ""+leadBezel);

				// wrap the first keyword occurrence in a highlight colour
				String sta = "<font color=\"#f1994d\">"+searchingKeyword;
				String end ="</font>";
				String searchTempStr1 = searchData.searchText.substring(leadBezel);
				
				// The first occurrence of the keyword is wrapped in a font tag and rendered by
				// Html.fromHtml. For "the cat sat" and "cat": index 4, lastIndex 6, giving "the "
				// + tag + "cat" + "</font>" + " sat".
				int index = searchTempStr1.indexOf(searchingKeyword);
				int lastIndex = index + searchingKeyword.length() - 1;
				
				searchTempStr1 = searchTempStr1.substring(0, index) + sta + end + searchTempStr1.substring(lastIndex + 1, searchTempStr1.length());

				holder.textMain.setText(Html.fromHtml(searchTempStr1));

				String itemText = searchData.searchListName;
				holder.searchName.setText(itemText);

				holder.searchPage.setText(String.valueOf(searchData.articleIndex + 1) + "-" + String.valueOf(searchData.pageIndex + 1));
			} else {
				holder.textMain.setText(getResources().getIdentifier("no_search_message", "string", mActivity.getPackageName()));
				holder.searchName.setText("");
				holder.searchPage.setText("");
			}

			// indexOf looks up the row's object in the full, undeduplicated hit list, so
			// gotoSearch gets that hit's position among all hits plus the keyword length.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(searchData!=null)
								CoreLib.gotoSearch(searchHitList.indexOf(searchData), searchingKeyword.length());
						}
					}, 100);
					setToolbarSideClose();
				}
			});
			return convertView;
		}

	}

	/**
	 * Memo rows show text, time, name and article-page label. The highlight follows the current
	 * article, as in the other adapters.
	 */
	public class MemosAdapter extends BaseAdapter {
		private MemosViewHolder holder;
		private LayoutInflater inflater;

		private class MemosViewHolder {
			private TextView textMain;
			private TextView memodate;
			private TextView memoName;
			private TextView memoPage;
		}

		public MemosAdapter() {
			inflater = (LayoutInflater) mActivity.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE );
		}

		@Override
		public int getCount() {
			return memosList.size();
		}

		@Override
		public Object getItem(int idx) {
			return memosList.get(idx);
		}

		@Override
		public long getItemId(int idx) {
			return idx;
		}

		@Override
		public View getView(final int idx, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(getResources().getIdentifier("dbp_side_menu_memoslist_row", "layout", mActivity.getPackageName()), parent, false);

				holder = new MemosViewHolder();
				holder.textMain = (TextView) convertView.findViewById(getResources().getIdentifier("textView_menulist_main", "id", mActivity.getPackageName()));
				holder.memodate = (TextView) convertView.findViewById(getResources().getIdentifier("textView_menulist_time", "id", mActivity.getPackageName()));
				holder.memoName = (TextView) convertView.findViewById(getResources().getIdentifier("textView_menu_name", "id", mActivity.getPackageName()));
				holder.memoPage = (TextView) convertView.findViewById(getResources().getIdentifier("textView_menu_page", "id", mActivity.getPackageName()));

				convertView.setTag(holder);
			} else {
				holder = (MemosViewHolder) convertView.getTag();
			}

			MemoListData tempMemoList = (MemoListData) memosList.get(idx);
			final int memoArticleIndex = tempMemoList.articleIndex;
			final int memoCurArticleIndex = CoreLib.getMagazineDocumentTemplateCurArticle();
			
			if (tempMemoList != null) {
				String itemText = tempMemoList.memoText;
				holder.textMain.setText(itemText);

				Date date = new Date(tempMemoList.date*1000L);
				String ampm = "AM";
				int hours = date.getHours();
				int minute = date.getMinutes();
				String strHours = Integer.toString(hours);
				String strMinute = Integer.toString(minute);

				// Same 12-hour format as the bookmark rows: hours from 12 become PM minus 12, hour 0
				// becomes 12, and hours and minutes get two digits.
				if(date.getHours()>=12){
					ampm = "PM";
					hours = date.getHours() - 12;
				}
				if(hours==0){hours = 12;}
				if(hours<10){strHours = "0" + Integer.toString(hours);} else {strHours = Integer.toString(hours);}
				if(minute<10){strMinute = "0" + Integer.toString(minute);}
				
				String stringDate = Integer.toString(date.getYear()+ 1900);
				stringDate += "/" + Integer.toString(date.getMonth()+1);
				stringDate += "/" + Integer.toString(date.getDate());
				stringDate += " " + ampm + " " +  strHours + ":" + strMinute;
				holder.memodate.setText(stringDate);
				String memoName = tempMemoList.memoListName;
				holder.memoName.setText(memoName);
				holder.memoPage.setText(String.valueOf(tempMemoList.articleIndex + 1) + "-" + String.valueOf(tempMemoList.pageIndex + 1));
			}
			
			if(memoArticleIndex == memoCurArticleIndex){
				holder.textMain.setTextColor(0xfff1994d);
				holder.memodate.setTextColor(0xfff1994d);
				holder.memoName.setTextColor(0xfff1994d);
				holder.memoPage.setTextColor(0xfff1994d);
				} else {
					holder.textMain.setTextColor(Color.WHITE);
					holder.memodate.setTextColor(Color.WHITE);
					holder.memoName.setTextColor(Color.WHITE);
					holder.memoPage.setTextColor(Color.WHITE);
				}

			// The memo is opened by its list position through the text-select handler bar 50 ms
			// after the panel closes.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mTopLayout.getTextSelectHandlerBarView().goToMemo(idx);
						}
					}, 50);
					setToolbarSideClose();
				}
			});
			convertView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					    builder.setMessage(mActivity.getString(getResources().getIdentifier("delete_memo_message", "string", mActivity.getPackageName())))
					       .setCancelable(false)
					       .setPositiveButton(getResources().getIdentifier("yes", "string", mActivity.getPackageName()), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {				        	   
					        	   // Deletes by list position, then rebuilds the whole memo list
					        	   // from CoreLib's new count.
					        	   CoreLib.deleteMemoList(idx);
					        	   memosList.clear();
					        	   int ea =CoreLib.getMemos();
					        	   
					        	   Log.i("DBPlayer", "memolist Ea : " + ea);
					        	   for (int i = 0; i < ea; i++) {
					        		   MemoListData item = new MemoListData();
					        		   item = CoreLib.getMemosListData(item, i);
					        		   memosList.add(item);
					        	   }
					        	   
					        	   sideListView.setAdapter(memosAdapter);
					        	   memosAdapter.notifyDataSetChanged();
					           }
					       })
					       .setNegativeButton(getResources().getIdentifier("no", "string", mActivity.getPackageName()), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					           }
					       });
					    AlertDialog alert = builder.create();
					    alert.show();
					return true;
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Both keyboard methods act only when the flag is in the opposite state, so calling either one
	 * twice has no further effect.
	 */
	public void openSearchKeyboard()
	{
		if (!isOpenSearchKeyboard) 
		{
			isOpenSearchKeyboard = true;
			imm.showSoftInput(editText_search, 0);
		}
	}
	
	public void closeSearchKeyboard()
	{
		if (isOpenSearchKeyboard) 
		{
			isOpenSearchKeyboard = false;
			imm.hideSoftInputFromWindow(editText_search.getWindowToken(), 0);
		}
	}
	public EditText getSearchEditText() {
		return editText_search;
	}
	
	/**
	 * Runs CoreLib.search off the main thread and swaps the results into searchList on the main
	 * thread.
	 */
	private class SearchTask extends AsyncTask<String, Void, ArrayList<SearchListData>>{
		protected void onPreExecute(){
			// Runs on the main thread before the background work. It fixes the keyword and clears
			// the visible list so stale rows are not shown during the search.
			searchingKeyword = editText_search.getText().toString();
			searchList.clear();
			searchAdapter.notifyDataSetChanged();
		}
		
		/**
		 * Builds a new list from the hit count and per-index lookups, leaving searchList untouched
		 * while off the main thread.
		 */
		protected ArrayList<SearchListData> doInBackground(String... test) {
			ArrayList<SearchListData> tempList = new ArrayList<SearchListData>();			 			
			int ea = CoreLib.search(searchingKeyword);
			
			for(int i=0;i<ea;i++){
				SearchListData item = new SearchListData();
				item = CoreLib.getSearchsListData(item, i);
				tempList.add(item);
			}
			
			return tempList;
		}
		
		/**
		 * No hits leaves one null entry, which makes the adapter show the no-results row.
		 * Otherwise all hits are copied into searchHitList before removeRepetition changes res,
		 * and the label shows the deduplicated count inside fixed text.
		 */
		protected void onPostExecute(ArrayList<SearchListData> res) {
			searchList.clear();
			if(res.size() <=0){
				searchList.add(null);
				tv_search_num.setVisibility(View.GONE);
				
			} else {

				searchHitList = new ArrayList<SearchListData>(res);
				searchList = removeRepetition(res);
				Log.e("searchText", "searchList:"+searchList.size());
				
				tv_search_num.setVisibility(View.VISIBLE);

				tv_search_num.setText("总共:" + searchList.size() + "个");
			}
			
			mSearchProgressAnim.stop();
			toolbarLayoutView.findViewById(getResources().getIdentifier("searchProgress_layout", "id", mActivity.getPackageName()))
								.setVisibility(View.GONE);
			searchAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Scales to exactly the given size, rounding each side half up: 216.4 becomes 216 and 216.5
	 * becomes 217. The source aspect ratio is not kept.
	 */
	public Bitmap resizeBitmapImage(Bitmap source, float maxWidth, float maxHeight)
	{
	    return Bitmap.createScaledBitmap(source, (int)(maxWidth + 0.5f), (int)(maxHeight + 0.5f), true);
	}
}
