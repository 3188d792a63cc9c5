/*
 * Builds and drives the reader's main menu overlay inside the FBReader root layout.
 * createControlPanel inflates the panel, sizes it to the screen height, labels the day/night
 * toggle and wires every button to onClick. It wires the seek bar to page navigation instead.
 * update() and setupNavigation keep the seek bar in step with the text view's page position, but
 * not while the user is dragging it. onClick sends each button to a named reader action through
 * Application. removeWindow detaches the panel and clears the inherited myWindow, so the next
 * createControlPanel builds it again. The day/night choice is a static flag shared by every
 * instance.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.resources.ZLResource;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.ui.android.R;

class MainMenuPopup extends PopupPanelLinearlayout implements View.OnClickListener {
    final static String ID = "MainMenuPopup";

    private View contentView;
    private TextView bookBrightness;
    private ImageView searchText;

    private Activity activity;
    private ImageButton read_title_left_arrow;

    private final FBReaderApp myFBReader;

    MainMenuPopup(FBReaderApp fbreader) {
        super(fbreader);
        this.myFBReader = fbreader;
    }

    /**
     * Set when the panel is built and cleared when a tap on the content area removes it, so that
     * tap removes the window only once.
     */
    private volatile boolean myShowStatusBarFlag;

    @Override
    public void createControlPanel(final FBReader activity, final RelativeLayout root) {
        this.activity = activity;
        // A panel already built for this same activity is reused. Without this return, a second
        // inflate would add a duplicate panel to root.
        if (myWindow != null && activity == myWindow.getContext()) {
            return;
        }

        if (!myShowStatusBarFlag) {
            myShowStatusBarFlag = true;
        }

        // Inflating with a non-null root attaches the layout to root. The panel is then looked up
        // from root rather than taken from the return value.
        contentView = activity.getLayoutInflater().inflate(R.layout.popupwindow, root);
        Screen Screen = new Screen(activity);

        myWindow = (SimpleLinearLayoutPopupWindow) root.findViewById(R.id.base_pop_panel);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, Screen.getHeight());
        params.setMargins(0, 0, 0, 0);
        myWindow.setLayoutParams(params);

        bookBrightness = (TextView) myWindow.findViewById(R.id.book_brightness);
        Drawable drawable;
        // The label offers the opposite of the current mode. In night mode it shows the day
        // selector and the daytime text, and in day mode the night ones.
        if (isNight) {
            drawable = activity.getResources().getDrawable(R.drawable.reader_day_selector);
            bookBrightness.setText(R.string.bookpop_daytime);
        } else {
            drawable = activity.getResources().getDrawable(R.drawable.reader_night_selector);
            bookBrightness.setText(R.string.bookpop_nighttime);
        }
        // setCompoundDrawables draws nothing unless the drawable has bounds. Here it is sized to
        // its own minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        bookBrightness.setCompoundDrawables(null, drawable, null, null);

        final ZLResource resource = ZLResource.resource("mainMenuPopup");

        // For the seek bar, setupButton attaches the page-navigation listener instead of a click
        // listener and a description.
        setupButton(R.id.schedule_seekbar_seek, resource.getResource("seekbar").getValue());


        View content = myWindow.findViewById(R.id.contentLinearLayout);
        searchText = (ImageView) myWindow.findViewById(R.id.ic_query);
        read_title_left_arrow = (ImageButton) myWindow.findViewById(R.id.read_title_left_arrow);
        content.setOnClickListener(this);

        setupButton(R.id.book_directory, resource.getResource("catalogNote").getValue());
        setupButton(R.id.book_bookmark,resource.getResource("bookpop_bookmark").getValue());
        setupButton(R.id.book_brightness, resource.getResource("display").getValue());
        setupButton(R.id.book_reading_option, resource.getResource("option").getValue());
        setupButton(R.id.ic_query, resource.getResource("search").getValue());
        setupButton(R.id.read_title_left_arrow, resource.getResource("back").getValue());


        setupNavigation();
    }

    private void setupButton(final int viewId, String description) {
        final View button = myWindow.findViewById(viewId);
        if (viewId == R.id.schedule_seekbar_seek) {
            ((SeekBar) button).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // Page numbers are 1-based. Page 1 jumps to the start of the book through
                // gotoHome, and any other page goes through gotoPage. The widget is then reset and
                // repainted so the new page is drawn.
                private void gotoPage(int page) {
                    final ZLTextView textView = myFBReader.getTextView();
                    if (page == 1) {
                        textView.gotoHome();
                    } else {
                        textView.gotoPage(page);
                    }

                    myFBReader.getViewWidget().reset();
                    myFBReader.getViewWidget().repaint();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    // While this flag is true, update() leaves the slider alone, so a drag is not
                    // overwritten by the page position.
                    myIsInProgress = true;
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    myIsInProgress = false;
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags navigate. Programmatic setProgress calls from
                    // setupNavigation report fromUser as false, so they do not start a page jump.
                    // Progress is 0-based: progress 0 gives page 1 and goes home, and progress 4
                    // gives page 5.
                    if (fromUser) {
                        gotoPage(progress + 1);
                    }
                }
            });
        } else {
            button.setOnClickListener(this);
            button.setContentDescription(description);
        }
    }

    /**
     * 状态栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the system has no such dimension, and the method then
        // returns 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen","android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    final void removeWindow(final Activity activity) {
        // The window is removed only if it belongs to the given activity. hide() posts its change
        // for later, but removeView detaches the panel at once. Setting myWindow to null makes
        // createControlPanel inflate a fresh panel next time.
        if (myWindow != null && activity == myWindow.getContext()) {
            ViewGroup parent = (ViewGroup) myWindow.getParent();
            myWindow.hide();
            parent.removeView(myWindow);
            myWindow = null;
        }
    }

    private volatile boolean myIsInProgress;

    public void runMainMenuShow() {
        // The popup is shown only when no panel exists or the panel is GONE. The drag flag is
        // reset first so update() can sync the slider.
        if (myWindow == null || myWindow.getVisibility() == View.GONE) {
            myIsInProgress = false;
            // A copy of the text view's start cursor is taken only the first time the menu is
            // shown here.
            if (myStartPosition == null) {
                myStartPosition = new ZLTextWordCursor(myFBReader.getTextView().getStartCursor());
            }
            Application.showPopup(MainMenuPopup.ID);
        }
    }



    @Override
    protected void update() {
        if (!myIsInProgress && myWindow != null) {
            setupNavigation();
        }
    }

    private void setupNavigation() {
        final SeekBar slider = (SeekBar) myWindow.findViewById(R.id.schedule_seekbar_seek);
        final ZLTextView.PagePosition pagePosition =
                myFBReader.getTextView().pagePosition();

        // The slider runs from 0 to Total-1, with progress at Current-1. In a 120-page book on
        // page 7, max becomes 119 and progress becomes 6. Both setters run only when either value
        // differs.
        if ((slider.getMax() != pagePosition.Total - 1) ||
                (slider.getProgress() != pagePosition.Current - 1)) {
            slider.setMax(pagePosition.Total - 1);
            slider.setProgress(pagePosition.Current - 1);
        }
    }

    private ZLTextWordCursor myStartPosition;

    public void onClick(View v) {
        if (v.getId() == R.id.contentLinearLayout) {
            if (myShowStatusBarFlag) {
                removeWindow(activity);
                myShowStatusBarFlag = false;

            }
        } else if (v.getId() == R.id.book_directory) {
            // The table of contents action also hides the popup. The bookmarks branch below leaves
            // hiding to the action it runs.
            Application.runAction("toc");
            Application.hideActivePopup();
        }else if(v.getId()==R.id.book_bookmark){
            Application.runAction("bookmarks");
        }else if (v.getId() == R.id.book_brightness) {
            // The panel is removed before the mode switch. The static flag is flipped after the
            // action runs, so the next built panel labels the toggle with the opposite mode.
            removeWindow(activity);
            if (!isNight) {
                Application.runAction("night");
                isNight = true;
            } else {
                Application.runAction("day");
                isNight = false;
            }
            //点击切换回夜间效果后切换为白天
            Application.hideActivePopup();
        } else if (v.getId() == R.id.book_reading_option) {
            Application.runAction("navigate");

        } else if (v.getId() == R.id.ic_query) {
            Application.runAction("search");

        } else if (v.getId()==R.id.read_title_left_arrow){
            // Exit needs confirmation. The negative button has no listener and only closes the
            // dialog, and "exit" runs only from the positive button.
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setMessage(activity.getString(R.string.confirm_exit));
            dialog.setNegativeButton(activity.getString(R.string.cancel), null);
            dialog.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Application.runAction("exit");
                }

            });
            dialog.create().show();

        }
    }

    @Override
    public String getId() {
        return ID;
    }

    /**
     * 当前阅读模式
     */
    private static boolean isNight=false;
}
