/*
 * Hosts the book player. The latest constructed layout becomes the static instance that the
 * engine's package-level calls and the static getters reach. openContent loads a content folder,
 * creates the engine view and overlays once, fits the content's design size into the display, and
 * starts a main loop on the main thread that reposts itself every 16 ms. Touches go through a
 * GestureDetector to tap, long-press and fling handlers, which turn screen points into content
 * points before calling CoreLib. Children sit at their LayoutParams' x and y, except the menu
 * view, which slides with the menu bar's offset. streamInit fetches a book's files on a worker
 * thread, and the address it used serves the next openContent.
 */
package com.elmelix.hypermedia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.elmelix.hypermedia.data.ResUpdater;
import com.elmelix.hypermedia.interfaces.OnCloseListener;
import com.elmelix.hypermedia.interfaces.OnQuestionJsonListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * description：播放器的主布局：放置引擎画面、菜单、选字条、缩略图、广告和视频，打开内容、流式下载内容，
 * 把手势交给引擎（CoreLib）；子视图按 LayoutParams 的 x、y 摆放
 */
public class MTopLayout extends ViewGroup {

    /**
     * Calls arrive on the stream's worker thread, not the main thread, so any UI work in them must
     * be posted.
     */
    public interface OnStreamListener {
        void onStreamError(int error);

        void onStreamProgress(int progress, int max);

        void onStreamFinish(String playerPath);

        void getPageNum(int num);
    }

    public interface OnErrorListener {
        void onError(int code);
    }

    public interface OnShareListener {
        void onShare();
    }

    /**
     * Size plus the top-left corner inside MTopLayout, like AbsoluteLayout's.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;

        public LayoutParams(int width, int height, int x, int y) {
            super(width, height);
            this.x = x;
            this.y = y;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * The selected text and the memo under it, shared by the select bar and the engine. The date
     * is in seconds and the colour is a code from 1 (red) to 5 (yellow).
     */
    public static class SupportInfo {
        public String strSelectedTextPart = "";
        public String strSelectedMemo = "";
        public int colorSelectedMemo;
        public long dateSelectedMemo;
    }

    /** The document file the stream fetches, with the book's resource list. */
    private static final String STREAM_DOCUMENT = "document.dbplayer";
    /**
     * Milliseconds between main-loop runs, about 60 per second.
     */
    private static final int FRAME_DELAY = 16;

    /**
     * Set from the context given to each constructor, which must be an Activity or the cast fails.
     * Every instance shares it.
     */
    public static Activity mActivity;
    public static OnErrorListener mOnErrorListener;
    public static boolean isMenuOpen = true;
    public static boolean mRunMainLoop = false;

    /** The layout showing content; the engine's calls and the static getters go to it. */
    private static MTopLayout sLayout;
    private static String sContentDir;
    private static String sResDownloadURL;
    /**
     * Display and fitted content sizes are static, set by the last fitContent call, and read by
     * the offsets used for touch coordinates.
     */
    private static float sDisplayWidth;
    private static float sDisplayHeight;
    private static float sContentWidth;
    private static float sContentHeight;
    private static MenuBarView sMenuBarView;
    private static ThumbnailModeView sThumbnailModeView;

    public OnShareListener mOnShareListener = new OnShareListener() {
        @Override
        public void onShare() {
            shareScreen();
        }
    };

    /**
     * Bound to the main looper, so the main loop and posted steps run on the UI thread whichever
     * thread posts them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector mGestureDetector;
    private final ContentInfo mContentInfo = new ContentInfo();
    private final SupportInfo mSupportInfo = new SupportInfo();
    private MGLSurfaceView mGlView;
    private TextSelectHandlerBarView mTextSelectHandlerBarView;
    private AdvertView mAdvertView;
    private ResUpdater mResUpdater;
    private String mResScene;
    private OnCloseListener mOnCloseListener;
    private OnQuestionJsonListener mOnQuestionJsonListener;
    private boolean mPause = false;
    /**
     * -1 until the first frame copies the menu's offset. After that, any change in the offset
     * triggers a new layout.
     */
    private int mToolbarDX = -1;
    /**
     * Volatile because the main thread writes it while the stream thread reads it between files.
     */
    private volatile boolean mStreamStop;

    public MTopLayout(Context context) {
        super(context);
        mActivity = (Activity) context;
        // The newest layout replaces any earlier one as the target of the static calls and
        // getters.
        sLayout = this;
        setBackgroundColor(0xff000000);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report taps, long presses and
                // flings for the same gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap((int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onSelectText((int) e.getX(), (int) e.getY());
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return onTurn(velocityX, velocityY);
            }
        });
    }

    // ---- content ---------------------------------------------------------------------------

    /**
     * Opens a content folder. The views are made on the first call; an advert, when the content
     * asks for one, shows before the content starts.
     */
    public void openContent(String path) {
        sContentDir = path;
        // If the engine can't open the folder, a toast is shown and the activity finishes, so
        // nothing below runs.
        if (!CoreLib.init(path)) {
            Toast.makeText(mActivity, "内容无法打开", Toast.LENGTH_LONG).show();
            mActivity.finish();
            return;
        }
        CoreLib.getContentInfo(mContentInfo);
        mActivity.setRequestedOrientation(contentOrientation());
        // The engine view and overlays are created only once per layout. Later calls reuse them,
        // and the engine view is added first so it sits beneath the overlays.
        if (mGlView == null) {
            mGlView = new MGLSurfaceView(mActivity, this, getResources().getDisplayMetrics().density);
            addView(mGlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
            VideoManager.init(mActivity, this);
            sMenuBarView = new MenuBarView(mActivity, this);
            sMenuBarView.init();
            mTextSelectHandlerBarView = new TextSelectHandlerBarView(mActivity, this);
            mTextSelectHandlerBarView.init();
            sThumbnailModeView = new ThumbnailModeView(mActivity, this);
            sThumbnailModeView.init();
        }
        // Returns early when the layout has no size yet; onSizeChanged repeats the fit once it
        // does.
        fitContent();
        // The resource address set before opening serves this content only.
        if (sResDownloadURL != null && new File(path, ResUpdater.RESOURCELIST_FILE_XML).exists()) {
            mResUpdater = new ResUpdater(path, sResDownloadURL);
            mResUpdater.resListInit();
        }
        // Cleared whether or not it was used, so the address never carries over to another
        // content.
        sResDownloadURL = null;
        mRunMainLoop = true;
        // Removing before posting keeps a single main loop running when content is opened again;
        // otherwise two loops would each draw every frame.
        mHandler.removeCallbacks(mMainLoop);
        mHandler.post(mMainLoop);
        if (mContentInfo.advert) {
            mAdvertView = new AdvertView(mActivity, this);
            addView(mAdvertView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
            // The engine view stays hidden behind the advert until showGLContent makes it visible.
            mGlView.setVisibility(View.INVISIBLE);
        } else {
            // Posted, so a skipTo right after opening comes first.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showGLContent();
                }
            });
        }
    }

    /** Shows the content and starts it playing: after the advert, or right after opening. */
    public void showGLContent() {
        if (mGlView == null) {
            return;
        }
        mGlView.setVisibility(View.VISIBLE);
        // Playback starts here rather than in openContent, so an advert or a queued skipTo comes
        // first.
        CoreLib.startDocument();
        sMenuBarView.bookmarkImageChanged(CoreLib.pageHasBookmark(getCurrentPageIndex(), getCurrentSceneIndex()));
        if (isMenuOpen) {
            sMenuBarView.setToolbarOpen(false);
        }
    }

    public void dismissAdvert() {
        if (mAdvertView != null) {
            removeView(mAdvertView);
            mAdvertView = null;
        }
    }

    public void skipTo(int page, int scene) {
        CoreLib.magazineDocumentTemplateSceneChangeTo(page, scene);
    }

    /** The article showing; the caller stores it as the page to reopen at. */
    public int getCurrentPageIndex() {
        return CoreLib.getMagazineDocumentTemplateCurArticle();
    }

    public int getCurrentSceneIndex() {
        return CoreLib.getMagazineDocumentTemplateCurScene();
    }

    public ContentInfo getContentInfo() {
        return mContentInfo;
    }

    public SupportInfo getSupportInfo() {
        return mSupportInfo;
    }

    public static String getContentDir() {
        return sContentDir;
    }

    /** The server folder that the next opened content fetches its missing resources from. */
    public static void setResDownloadURL(String url) {
        sResDownloadURL = url;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    public void setOnQuestionJsonListener(OnQuestionJsonListener listener) {
        mOnQuestionJsonListener = listener;
    }

    private int contentOrientation() {
        // Maps the content's code to an activity orientation: 0 gives sensor landscape, 1 sensor
        // portrait, and 2 or any other value leaves it unspecified.
        switch (mContentInfo.getOrientation()) {
            case 0:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            case 1:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    /** A full-screen video turns the screen landscape; afterwards the content's own orientation returns. */
    public static void setOrientationForVideo(boolean fullScreen) {
        // Does nothing when no layout is showing content.
        if (sLayout != null) {
            mActivity.setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : sLayout.contentOrientation());
        }
    }

    // ---- lifecycle -------------------------------------------------------------------------

    public void onPause() {
        // Set before the null check, so a pause before any content opens still stops drawing and
        // resource fetching.
        mPause = true;
        if (mGlView == null) {
            return;
        }
        VideoManager.pause();
        AudioManager.pauseAllAudio();
        AudioManager.pauseBackGroundMusic();
        if (mResUpdater != null) {
            mResUpdater.onPause();
        }
    }

    public void onResume() {
        mPause = false;
        if (mGlView == null) {
            return;
        }
        VideoManager.resume();
        AudioManager.resumeAllAudio();
        AudioManager.resumeBackGroundMusic();
        if (mResUpdater != null) {
            mResUpdater.onResume();
            // Forgetting the last scene makes the next frame request the current scene's resources
            // again after the pause.
            mResScene = null;
        }
    }

    public void onDestroy() {
        mRunMainLoop = false;
        // Lets a running stream end after its current file, without calling onStreamFinish.
        mStreamStop = true;
        // Removes the main loop and any posted showGLContent, so neither runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (mAdvertView != null) {
            mAdvertView.onDestory();
        }
        if (mResUpdater != null) {
            mResUpdater.onDestroy();
        }
        if (mGlView != null) {
            mGlView.onDestroy();
            VideoManager.onDestroy();
        }
        // Only the layout that still owns the statics clears them, so a newer layout's menu and
        // thumbnails survive.
        if (sLayout == this) {
            sLayout = null;
            sMenuBarView = null;
            sThumbnailModeView = null;
        }
    }

    public boolean getMTopLayoutPause() {
        return mPause;
    }

    public boolean getRunMainLoop() {
        return mRunMainLoop;
    }

    public void setRunMainLoop(boolean run) {
        mRunMainLoop = run;
    }

    /**
     * Each frame: the side menu follows its slide offset, the engine draws when it has changed,
     * and the resources of the scene showing (and the next) are fetched once per scene.
     */
    private final Runnable mMainLoop = new Runnable() {
        @Override
        public void run() {
            // When the loop is turned off or no content is open, this run does nothing but still
            // reposts itself; only removing the callbacks stops it.
            if (mRunMainLoop && mGlView != null) {
                // A new menu offset means the menu view must move, and requestLayout makes
                // onLayout place it again.
                if (sMenuBarView.getToolbarDX() != mToolbarDX) {
                    mToolbarDX = sMenuBarView.getToolbarDX();
                    requestLayout();
                }
                // The engine draws and swaps buffers only when update() reports a change and the
                // layout isn't paused.
                if (!mPause && mGlView.update()) {
                    mGlView.draw();
                    mGlView.swapBuffers();
                }
                updateResources();
            }
            // Reposted whatever happened in this run, so the loop keeps polling every FRAME_DELAY
            // ms.
            mHandler.postDelayed(this, FRAME_DELAY);
        }
    };

    private void updateResources() {
        // Waits until the updater reports it is initialised; no fetching happens while paused.
        if (mResUpdater == null || !mResUpdater.getIsInIt() || mPause) {
            return;
        }
        int article = getCurrentPageIndex();
        int scene = getCurrentSceneIndex();
        // The article and scene form a key such as 3_2. An unchanged key returns at once, so each
        // scene's request is made once.
        String key = article + "_" + scene;
        if (key.equals(mResScene)) {
            return;
        }
        mResScene = key;
        int nextArticle = article;
        // The scene after the last page of an article is scene 0 of the next article. For example,
        // with 4 pages in article 3, scene 3 is followed by 4_0.
        int nextScene = scene + 1;
        if (nextScene >= CoreLib.getMagazineDocumentTemplateArticlePages(article)) {
            nextArticle++;
            nextScene = 0;
        }
        // Both the current scene's list and the next one's go to the updater, so the following
        // scene can load ahead.
        mResUpdater.curResUpdate(CoreLib.getSceneResList(article, scene), CoreLib.getSceneResList(nextArticle, nextScene));
    }

    // ---- the engine's calls ----------------------------------------------------------------

    /** The engine's home button asks to close the content. */
    static void requestClose() {
        // Called by the engine; ignored when no layout or close listener is set.
        if (sLayout != null && sLayout.mOnCloseListener != null) {
            sLayout.mOnCloseListener.onClose();
        }
    }

    static void onSceneChanged() {
        if (sLayout == null || sMenuBarView == null || sLayout.mTextSelectHandlerBarView == null) {
            return;
        }
        // A scene change drops any open text selection bar, then sets the bookmark icon for the
        // new article and scene.
        if (sLayout.mTextSelectHandlerBarView.getTextSelectbarOpen()) {
            sLayout.mTextSelectHandlerBarView.closeSelectBar();
        }
        sMenuBarView.bookmarkImageChanged(CoreLib.pageHasBookmark(CoreLib.getMagazineDocumentTemplateCurArticle(),
                CoreLib.getMagazineDocumentTemplateCurScene()));
    }

    /**
     * A question wants a photo: from the gallery (result 111) or the camera (result 1999, saved
     * at getQuestionCameraPath).
     */
    static void requestPhoto(boolean camera) {
        if (sLayout == null) {
            return;
        }
        if (camera) {
            File file = new File(sLayout.getQuestionCameraPath());
            // Creates the Pictures folder first so the camera app has a place to write the file.
            file.getParentFile().mkdirs();
            // The authority must match the FileProvider declared for the app, package name plus
            // .dbpfileprovider, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".dbpfileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The grant lets the camera app write the photo through the content URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The photo's result arrives in the activity's onActivityResult under request code
            // 1999, and the gallery pick under 111.
            mActivity.startActivityForResult(intent, 1999);
        } else {
            mActivity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 111);
        }
    }

    static void onQuestionJson(String json) {
        if (sLayout != null && sLayout.mOnQuestionJsonListener != null) {
            sLayout.mOnQuestionJsonListener.onQuestionJsonToString(json);
        }
    }

    public String getQuestionCameraPath() {
        return new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "question.jpg").getPath();
    }

    public String getPathCamera() {
        return new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpg").getPath();
    }

    public static boolean checkPermission(String permission) {
        // Returns true only when the permission is already held. Otherwise it asks with request
        // code 0 and returns false, so the caller must try again after the user answers.
        if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(mActivity, new String[]{permission}, 0);
        return false;
    }

    private void shareScreen() {
        try {
            // The captured screen image is offered to other apps through the same FileProvider
            // authority, with a read grant.
            String path = mGlView.screenCapture();
            Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".dbpfileprovider", new File(path));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mActivity.startActivity(Intent.createChooser(intent, "分享"));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "截图失败", Toast.LENGTH_SHORT).show();
        }
    }

    // ---- touch -----------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures are ignored before content opens and while the advert covers the screen.
        if (mGlView != null && mAdvertView == null) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always returns true so the layout keeps receiving the rest of each gesture.
        return true;
    }

    /**
     * A tap first closes an open select bar (keeping the memo being written); else it goes to the
     * engine's objects, and otherwise shows or hides the menu.
     */
    private void onTap(int x, int y) {
        if (mTextSelectHandlerBarView.getTextSelectbarOpen()) {
            // A visible memo dialog is saved before the bar closes, so a tap outside doesn't lose
            // it.
            if (mTextSelectHandlerBarView.getMemoDialog().getVisibility() == View.VISIBLE) {
                mTextSelectHandlerBarView.saveMemo();
            }
            mTextSelectHandlerBarView.closeSelectBar();
            CoreLib.clearTextSelect();
            return;
        }
        // Screen points become content points by subtracting the centring offsets. For example, a
        // 1080x1440 content on a 1080x1920 display has contentY 240, so a tap at y 300 reaches the
        // engine as y 60. Objects get no taps while the side menu is open.
        if (!sMenuBarView.getToolbarSideOpen() && CoreLib.touchObject(x - contentX(), y - contentY())) {
            return;
        }
        // A tap that no object took toggles the menu.
        sMenuBarView.ClickEmptySpace();
    }

    private void onSelectText(int x, int y) {
        if (sMenuBarView.getToolbarSideOpen()) {
            return;
        }
        // The shared SupportInfo is passed with the point, and the select bar opens only when
        // selectText reports a selection.
        if (CoreLib.selectText(x - contentX(), y - contentY(), mSupportInfo)) {
            mTextSelectHandlerBarView.showSelectBar();
        }
    }

    /** A sideways fling moves between articles, an upward or downward one between scenes. */
    private boolean onTurn(float velocityX, float velocityY) {
        // Returning false while the side menu or select bar is open leaves the fling unhandled.
        if (sMenuBarView.getToolbarSideOpen() || mTextSelectHandlerBarView.getTextSelectbarOpen()) {
            return false;
        }
        int article = getCurrentPageIndex();
        int scene = getCurrentSceneIndex();
        // A leftward fling, with negative velocityX, goes to scene 0 of the next article, and a
        // rightward one to the previous article. Equal speeds count as vertical.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            CoreLib.magazineDocumentTemplateSceneChangeTo(article + (velocityX < 0 ? 1 : -1), 0);
        } else {
            // An upward fling, with negative velocityY, goes to the next scene and a downward one
            // to the previous scene, within the same article.
            CoreLib.magazineDocumentTemplateSceneChangeTo(article, scene + (velocityY < 0 ? 1 : -1));
        }
        return true;
    }

    /** Opens the side menu on the search tab and searches for the selected text. */
    public void searchSideMenuOpen() {
        // The order matters: the menu is set, the side panel opens, the selected text fills the
        // search box, the search tab is chosen, and only then does the search run.
        sMenuBarView.setToolbarOpen(false);
        sMenuBarView.setToolbarSideOpen();
        sMenuBarView.getSearchEditText().setText(mSupportInfo.strSelectedTextPart);
        sMenuBarView.setCurentSideMenu(MenuBarView.SELECT_SIDE_MENU.SEARCH);
        sMenuBarView.menubarTextSearch();
    }

    // ---- views -----------------------------------------------------------------------------

    public MGLSurfaceView getGlView() {
        return mGlView;
    }

    public static MenuBarView getMenuBarView() {
        return sMenuBarView;
    }

    public static ThumbnailModeView getThumbnailModeView() {
        return sThumbnailModeView;
    }

    public TextSelectHandlerBarView getTextSelectHandlerBarView() {
        return mTextSelectHandlerBarView;
    }

    /** False while the advert or the thumbnails cover the content. */
    public static boolean getShowAppLayer() {
        // False also when no layout exists. The thumbnails count only while their view is VISIBLE.
        return sLayout != null && sLayout.mAdvertView == null
                && !(sThumbnailModeView != null && sThumbnailModeView.getThumbnailView().getVisibility() == View.VISIBLE);
    }

    public static void positionView(View view, int x, int y, int width, int height) {
        // Replacing the layout params makes the parent lay the view out again at the new place.
        view.setLayoutParams(new LayoutParams(width, height, x, y));
    }

    public static float getDisplayWidth() {
        return sDisplayWidth;
    }

    public static float getDisplayHeight() {
        return sDisplayHeight;
    }

    /** The content's on-screen size: its design size fitted into the display. */
    public static float getContentWidth() {
        return sContentWidth;
    }

    public static float getContentHeight() {
        return sContentHeight;
    }

    private static int contentX() {
        // Half the spare width, truncated to an int; 0 when the content fills the width.
        return (int) ((sDisplayWidth - sContentWidth) / 2);
    }

    private static int contentY() {
        return (int) ((sDisplayHeight - sContentHeight) / 2);
    }

    public int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitContent();
    }

    /** Fits the content's design size into the display, centred; the engine's view covers it. */
    private void fitContent() {
        // Waits for a laid-out size, the engine view and a positive design width; until then the
        // last fitted sizes stay.
        if (getWidth() == 0 || getHeight() == 0 || mGlView == null || mContentInfo.width <= 0) {
            return;
        }
        sDisplayWidth = getWidth();
        sDisplayHeight = getHeight();
        // The smaller ratio keeps the whole page visible. For example, a 768x1024 design on a
        // 1080x1920 display scales by min(1.40625, 1.875), giving 1080x1440 placed 240 px from the
        // top.
        float scale = Math.min(sDisplayWidth / mContentInfo.width, sDisplayHeight / mContentInfo.height);
        sContentWidth = mContentInfo.width * scale;
        sContentHeight = mContentInfo.height * scale;
        // The engine view is moved and resized to the fitted box, and the engine is told the new
        // pixel size and screen density.
        positionView(mGlView, contentX(), contentY(), (int) sContentWidth, (int) sContentHeight);
        CoreLib.refreshContent((int) sContentWidth, (int) sContentHeight, getResources().getDisplayMetrics().density);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params default to wrap content at 0, 0.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only the width and height are kept from foreign params; x and y start at 0.
        return new LayoutParams(p);
    }

    /**
     * The menu view spans the side panel and the display, so that sliding it right by the
     * toolbar's offset brings the side panel in.
     */
    private boolean isMenuView(View child) {
        return sMenuBarView != null && sLayout == this && child == sMenuBarView.getMenuView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, so the layout always fills what its parent
        // offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            if (isMenuView(child)) {
                // The menu view is measured wider than the layout by the side panel's width, so
                // the panel fits beside the visible part.
                child.measure(MeasureSpec.makeMeasureSpec(width + sMenuBarView.getToolbarSideWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // Each child gets a spec from childSpec, which handles match parent, wrap content
                // and fixed sizes.
                child.measure(childSpec(lp.width, width), childSpec(lp.height, height));
            }
        }
    }

    private static int childSpec(int size, int parent) {
        // MATCH_PARENT gets exactly the parent size, WRAP_CONTENT at most the parent size, and a
        // fixed size exactly itself, with other negative values clamped to 0.
        if (size == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(parent, MeasureSpec.EXACTLY);
        } else if (size == LayoutParams.WRAP_CONTENT) {
            return MeasureSpec.makeMeasureSpec(parent, MeasureSpec.AT_MOST);
        }
        return MeasureSpec.makeMeasureSpec(Math.max(size, 0), MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int x = 0;
            int y = 0;
            if (isMenuView(child)) {
                // The menu sits the panel's width left of the offset. With a 300 px panel, an
                // offset of 0 puts it at -300 with the panel off screen, and an offset of 300 puts
                // it at 0 with the panel fully in.
                x = sMenuBarView.getToolbarDX() - sMenuBarView.getToolbarSideWidth();
            } else if (child.getLayoutParams() instanceof LayoutParams) {
                // Other children use their own x and y, or 0, 0 when their params are foreign.
                x = ((LayoutParams) child.getLayoutParams()).x;
                y = ((LayoutParams) child.getLayoutParams()).y;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    // ---- streaming -------------------------------------------------------------------------

    /**
     * Fetches a book's document and resource list from url into a folder under path, reporting
     * each file, then hands the document's path to onStreamFinish. The scenes' resources follow
     * while reading, fetched by ResUpdater from the same address. Errors: 1 no folder given,
     * 2 the folder can't be made, 3 not a web address, 4 the book's folder can't be made,
     * 5 the server lacks the document, 7 no connection.
     */
    public void streamInit(final OnStreamListener listener, final String path, final String url) {
        // Cleared before the thread starts, so an earlier stopStream doesn't cancel this stream.
        mStreamStop = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The checks run in order and the first failure reports its code and ends the
                // thread.
                if (TextUtils.isEmpty(path)) {
                    listener.onStreamError(1);
                    return;
                }
                File root = new File(path);
                if (!root.isDirectory() && !root.mkdirs()) {
                    listener.onStreamError(2);
                    return;
                }
                if (!URLUtil.isNetworkUrl(url)) {
                    listener.onStreamError(3);
                    return;
                }
                // One trailing slash is dropped so file names join with a single slash. The last
                // path segment, for example abc, names the book's folder, and stream is used when
                // there is none.
                String base = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
                String name = Uri.parse(base).getLastPathSegment();
                File dir = new File(root, TextUtils.isEmpty(name) ? "stream" : name);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    listener.onStreamError(4);
                    return;
                }
                // The document comes first, then the resource list. Progress is reported as 1 of 2
                // and 2 of 2.
                String[] files = {STREAM_DOCUMENT, ResUpdater.RESOURCELIST_FILE_XML};
                for (int i = 0; i < files.length; i++) {
                    // Checked only between files; a file already downloading runs to its end.
                    if (mStreamStop) {
                        return;
                    }
                    int code = fetch(base + "/" + files[i], new File(dir, files[i]));
                    // A failed connection may leave a partial file, so it is deleted. The document
                    // fails on any error code, while the resource list fails only on 7; a 5 for it
                    // is skipped and its progress is still reported.
                    if (code == 7) {
                        new File(dir, files[i]).delete();
                    }
                    // A book may come without a resource list.
                    if (code != 0 && (i == 0 || code == 7)) {
                        listener.onStreamError(code);
                        return;
                    }
                    listener.onStreamProgress(i + 1, files.length);
                }
                if (!mStreamStop) {
                    // Records the address so the next openContent can fetch scene resources from
                    // it.
                    setResDownloadURL(base);
                    listener.onStreamFinish(new File(dir, STREAM_DOCUMENT).getPath());
                }
            }
        }).start();
    }

    public void stopStream() {
        // Checked between files only; the stream then ends without calling onStreamFinish.
        mStreamStop = true;
    }

    /** 0 when fetched, 5 when the server has no such file, 7 when it can't be reached. */
    private static int fetch(String url, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Each of connecting and reading can wait up to 30 seconds before an IOException ends
            // the fetch with 7.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Any status other than 200, redirects included, counts as missing. No file is created
            // in that case.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return 5;
            }
            // Both streams close when copying ends, even on an error. The target file is
            // overwritten if it exists.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, whether connecting, reading or writing, reports 7, which the caller
            // treats as no connection.
            return 7;
        }
    }
}
