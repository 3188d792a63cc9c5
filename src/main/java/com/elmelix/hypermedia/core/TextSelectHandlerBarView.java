/*
 * Drives the floating bar shown over a text selection and the memo popup opened from it. init()
 * inflates both views once, and they are attached to the shared MTopLayout the first time they are
 * shown. Bar buttons copy, search, translate, delete or recolor the selection through static
 * CoreLib calls. The selected text, memo text, memo date and a color code from 1 to 5 live in the
 * object returned by mTopLayout.getSupportInfo(), which this class both reads and writes; the
 * chosen color is mirrored in selectColor and converted to and from that code in several places.
 * init() must run before the show, close and color methods, because they dereference the inflated
 * views.
 */
package com.elmelix.hypermedia.core;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.ViewLayout;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelix.hypermedia.dreambookplayer.TransActivity;

import java.util.Date;

public class TextSelectHandlerBarView {
    /**
     * Used as the Context for inflation, system services, resource lookups and starting search or
     * translate activities.
     */
    private Activity mActivity;
    /**
     * Parent that the bar and memo dialog are added to; also supplies display and content sizes,
     * the menu bar, the GL view size and the shared selection info.
     */
    private MTopLayout mTopLayout;
    /**
     * Inflated in init() and hidden with GONE. Its tag, null until showSelectBar first runs,
     * records whether it has already been added to mTopLayout.
     */
    private View textselectbar = null;
    /**
     * Inflated in init(). Its tag records, the same way, whether it has been added to mTopLayout,
     * which showMemoDialog does only once.
     */
    private View memoDialog = null;
    /**
     * Bound in memoDialogLayout(); holds the memo text that saveMemo sends to CoreLib.setMemo.
     */
    private EditText editTextMemoDialog = null;
    private TextView textViewDateMemoDialog = null;
    /**
     * Obtained in init() and used only to hide the soft keyboard when the memo dialog closes.
     */
    private InputMethodManager imm;
    /**
     * Local copy of the shared memo text, loaded in showMemoDialog and reset to "" by
     * cleanMemoData.
     */
    private String strSelectedMemo;
    /**
     * Memo time in milliseconds, converted from the shared value in seconds in showMemoDialog; 0
     * after cleanMemoData.
     */
    private long dateSelectedMemo = 0;
    /**
     * Current highlight color; set to red by init(), so saveMemo and cleanMemoData find a match
     * after init() has run.
     */
    private selectHightLight selectColor;

    /**
     * The four size getters and the view add/remove helpers delegate straight to mTopLayout, so
     * sizes come from the parent layout, not from this class.
     */
    private double getDisplayHeight() {
        return mTopLayout.getDisplayHeight();
    }

    private double getDisplayWidth() {
        return mTopLayout.getDisplayWidth();
    }

    private double getContentWidth() {
        return mTopLayout.getContentWidth();
    }

    private double getContentHeight() {
        return mTopLayout.getContentHeight();
    }

    private void addView(View view) {
        mTopLayout.addView(view);
    }

    private void removeView(View view) {
        mTopLayout.removeView(view);
    }

    /**
     * Resources come from the parent layout; every id in this class is looked up by name with
     * getIdentifier against the activity's package.
     */
    private Resources getResources() {
        return mTopLayout.getResources();
    }

    /**
     * Makes the container visible first (the memo dialog when isMemo is true, otherwise the bar)
     * while the inner view tv is kept at alpha 0. The fade is started on a later main-loop pass
     * through a posted Runnable.
     */
    public void fadeInAnimation(View tv, boolean isMemo) {
        final Animation animationFadeIn = AnimationUtils.loadAnimation(mActivity, getResources().getIdentifier("dbp_fade_in", "anim", mActivity.getPackageName()));
        final View tv2 = tv;
        // Alpha 0 keeps the child from showing at full opacity in the frame before the fade
        // starts.
        tv.setAlpha(0f);
        if (isMemo)
            memoDialog.setVisibility(View.VISIBLE);
        else
            textselectbar.setVisibility(View.VISIBLE);

        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the UI thread where the views live.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Alpha is restored to 1 just before the animation starts; the fade animation then
                // controls what is drawn.
                tv2.setAlpha(1.0f);
                tv2.startAnimation(animationFadeIn);
            }
        });
    }

    /**
     * Returns the inflated bar, or null before init() has run.
     */
    public View getTextSelectbar() {
        if (textselectbar != null)
            return textselectbar;
        return null;
    }

    /**
     * Set to true by showSelectBar when the measured bar is wider than the display width or
     * height; nothing in this class sets it back to false. While it is true, initHightlight and
     * selectHightlight also resize the five color buttons.
     */
    private boolean isoverLayout = false;


    /**
     * True while the bar or memo dialog counts as open. The show methods set it and the close
     * methods clear it, and showSelectBar fades the bar in only when it is false.
     */
    private boolean mOpenTextSelect = false;

    public TextSelectHandlerBarView(Activity activity, MTopLayout topLayout) {
        mActivity = activity;
        mTopLayout = topLayout;
    }

    public void setTextSelectbarOpen(boolean value) {
        mOpenTextSelect = value;
    }

    public boolean getTextSelectbarOpen() {
        return mOpenTextSelect;
    }

    /**
     * Swaps the delete button's drawable between an active and a disabled image; the click
     * listener stays attached in both states. Requires init() to have inflated the bar.
     */
    public void setDeleteHighlightImage(boolean Isdelete) {
        if (Isdelete) {
            int butId = getResources().getIdentifier("dbp_text_handle_delete", "drawable", mActivity.getPackageName());
            ImageView im = (ImageView) textselectbar.findViewById(getResources().getIdentifier("imageView_delete_hightlight", "id", mActivity.getPackageName()));
            im.setImageResource(butId);
        } else {          //빈거일때
            int butId = getResources().getIdentifier("dbp_button_delete_disable", "drawable", mActivity.getPackageName());
            ImageView im = (ImageView) textselectbar.findViewById(getResources().getIdentifier("imageView_delete_hightlight", "id", mActivity.getPackageName()));
            im.setImageResource(butId);
        }
    }

    public EditText getEditTextMemoDialog() {
        return editTextMemoDialog;
    }

    /**
     * Constant names are used as written. Each is paired with a code from 1 to 5 (red=1, blue=2,
     * green=3, purple=4, yellow=5) in SupportInfo.colorSelectedMemo.
     */
    enum selectHightLight {
        red, blue, green, purple, yellow
    }

    /**
     * Must run before show, close or color methods. Both views are inflated with a null parent and
     * left GONE until a show method attaches and fades them in.
     */
    public void init() {
        // LayoutInflater 구성
        imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Listeners are wired right after inflating the bar, and the memo views are bound right
        // after inflating the dialog, because both steps call findViewById on those views.
        LayoutInflater layoutinflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // layout.xml 파일을 전개하여 view 인스턴스 구성
        textselectbar = layoutinflater.inflate(getResources().getIdentifier("dbp_textselect_handlerbar_views", "layout", mActivity.getPackageName()), null);
        textselectbar.setVisibility(View.GONE);
        textSelectBarEvent();

        memoDialog = layoutinflater.inflate(getResources().getIdentifier("dbp_memo_dialog", "layout", mActivity.getPackageName()), null);
        memoDialog.setVisibility(View.GONE);
        memoDialogLayout();
        // Red is the default color until a color button is pressed or a stored color code is read.
        selectColor = selectHightLight.red;
    }

    /**
     * Applies fixed sizes to every bar child; called only from showSelectBar when the bar
     * overflows the display. The pairs follow a pattern: 48, 48 for action icons, 1, 38 for
     * separators, 638, 1 for the bottom line, 60, 80 for color buttons and 60, 116 for the dummy
     * slot.
     */
    private void textSelectBarLayout() {
        ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_text_copy", "id", mActivity.getPackageName())), 48, 48, ViewLayout.NONE, ViewLayout.NONE);
        ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("view1", "id", mActivity.getPackageName())), 1, 38, ViewLayout.NONE, ViewLayout.NONE);
        ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_add_memo", "id", mActivity.getPackageName())), 48, 48, ViewLayout.NONE, ViewLayout.NONE);
        ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("view2", "id", mActivity.getPackageName())), 1, 38, ViewLayout.NONE, ViewLayout.NONE);
        ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_text_search", "id", mActivity.getPackageName())), 48, 48, ViewLayout.NONE, ViewLayout.NONE);
        ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("view3", "id", mActivity.getPackageName())), 1, 38, ViewLayout.NONE, ViewLayout.NONE);
        ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_web_search", "id", mActivity.getPackageName())), 48, 48, ViewLayout.NONE, ViewLayout.NONE);
        ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("view4", "id", mActivity.getPackageName())), 1, 38, ViewLayout.NONE, ViewLayout.NONE);
        ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_delete_hightlight", "id", mActivity.getPackageName())), 48, 48, ViewLayout.NONE, ViewLayout.NONE);
        ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("view_bottom", "id", mActivity.getPackageName())), 638, 1, ViewLayout.NONE, ViewLayout.NONE);
        ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_red", "id", mActivity.getPackageName())), 60, 80, ViewLayout.NONE, ViewLayout.NONE);
        ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_blue", "id", mActivity.getPackageName())), 60, 80, ViewLayout.NONE, ViewLayout.NONE);
        ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_green", "id", mActivity.getPackageName())), 60, 80, ViewLayout.NONE, ViewLayout.NONE);
        ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_purple", "id", mActivity.getPackageName())), 60, 80, ViewLayout.NONE, ViewLayout.NONE);
        ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_yellow", "id", mActivity.getPackageName())), 60, 80, ViewLayout.NONE, ViewLayout.NONE);
        ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_dummy", "id", mActivity.getPackageName())), 60, 116, ViewLayout.NONE, ViewLayout.NONE);
    }

    /**
     * Attaches one click listener to each bar button. All actions act on the current selection
     * held in SupportInfo or in CoreLib.
     */
    private void textSelectBarEvent() {
        View imageView = textselectbar.findViewById(getResources().getIdentifier("imageView_text_copy", "id", mActivity.getPackageName()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the legacy android.text.ClipboardManager, whose setText stores the selected
                // text as plain text.
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(mTopLayout.getSupportInfo().strSelectedTextPart);
                // Passes a string resource id that is looked up by name; it resolves to 0 if the
                // resource is missing.
                Toast.makeText(mActivity, getResources().getIdentifier("text_capy_message", "string", mActivity.getPackageName()), Toast.LENGTH_LONG).show();
            }
        });

        imageView = textselectbar.findViewById(getResources().getIdentifier("imageView_add_memo", "id", mActivity.getPackageName()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //add memo 버튼 클릭시
                textselectbar.setVisibility(View.GONE);
                showMemoDialog();
              memoDialog.bringToFront();
            }
        });

        imageView = textselectbar.findViewById(getResources().getIdentifier("imageView_text_search", "id", mActivity.getPackageName()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the in-app search side menu, then hides the bar and clears the selection
                // in CoreLib. mOpenTextSelect is not reset here, unlike in closeSelectBar.
                mTopLayout.searchSideMenuOpen();
                textselectbar.setVisibility(View.GONE);
                CoreLib.clearTextSelect();
            }
        });

        imageView = textselectbar.findViewById(getResources().getIdentifier("imageView_web_search", "id", mActivity.getPackageName()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a web search with the selection as SearchManager.QUERY; the catch logs
                // the failure if starting the activity throws, for example when no activity
                // handles the action.
                try {

                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    intent.putExtra(SearchManager.QUERY, mTopLayout.getSupportInfo().strSelectedTextPart);
                    mActivity.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        imageView = textselectbar.findViewById(getResources().getIdentifier("imageView_web_trans", "id", mActivity.getPackageName()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts TransActivity with the selected text under the same SearchManager.QUERY
                // key that the web search uses.
                try {
                    Intent intent = new Intent(mActivity, TransActivity.class);
                    intent.putExtra(SearchManager.QUERY, mTopLayout.getSupportInfo().strSelectedTextPart);
                    mActivity.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        imageView = textselectbar.findViewById(getResources().getIdentifier("imageView_delete_hightlight", "id", mActivity.getPackageName()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //delete 버튼
                CoreLib.removeHighlight();

                setDeleteHighlightImage(CoreLib.checkSelectedMemos(false));
                closeSelectBar();

            }
        });

        // The five color handlers share one pattern: mark the button, store the color, refresh the
        // selection state, then either recolor the memo under the selection or apply a plain
        // highlight. Each color uses the same four numbers here and in saveMemo, so a change must
        // be made in both places.
        imageView = textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_red", "id", mActivity.getPackageName()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHightlight(selectHightLight.red);
                // selectColor must be set before cleanMemoData runs below, because cleanMemoData
                // writes colorSelectedMemo from selectColor; reversing the order would store the
                // previous color's code.
                selectColor = selectHightLight.red;
                // frontMemosCheck refreshes the shared info for the current selection before
                // checkSelectedMemos decides which branch runs.
                CoreLib.frontMemosCheck(mTopLayout.getSupportInfo());
                if (CoreLib.checkSelectedMemos(false)) {
                    setDeleteHighlightImage(true);
                    // Keeps the memo's current text, changes only its color, and records code 1 so
                    // later dialogs and saves use red.
                    CoreLib.setMemo(mTopLayout.getSupportInfo().strSelectedMemo, 203, 32, 33, 127);
                    mTopLayout.getSupportInfo().colorSelectedMemo = 1;
                } else {
                    // With no memo under the selection, the memo fields are cleared and the state
                    // is checked again before the highlight is applied, so the delete icon
                    // reflects the state after highlighting.
                    cleanMemoData();
                    CoreLib.frontMemosCheck(mTopLayout.getSupportInfo());
                    CoreLib.setHighlight(203, 32, 33, 127);
                    if (CoreLib.checkSelectedMemos(true)) {
                        setDeleteHighlightImage(true);
                    } else {
                        setDeleteHighlightImage(false);
                    }
                }
            }
        });

        imageView = textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_blue", "id", mActivity.getPackageName()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHightlight(selectHightLight.blue);
                selectColor = selectHightLight.blue;
                CoreLib.frontMemosCheck(mTopLayout.getSupportInfo());
                if (CoreLib.checkSelectedMemos(false)) {
                    setDeleteHighlightImage(true);
                    // Same flow as red, with blue's numbers and code 2.
                    CoreLib.setMemo(mTopLayout.getSupportInfo().strSelectedMemo, 45, 142, 191, 127);
                    mTopLayout.getSupportInfo().colorSelectedMemo = 2;
                } else {
                    cleanMemoData();
                    CoreLib.frontMemosCheck(mTopLayout.getSupportInfo());
                    CoreLib.setHighlight(45, 142, 191, 127);
                    if (CoreLib.checkSelectedMemos(true)) {
                        setDeleteHighlightImage(true);
                    } else {
                        setDeleteHighlightImage(false);
                    }
                }
            }
        });
        imageView = textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_green", "id", mActivity.getPackageName()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHightlight(selectHightLight.green);
                selectColor = selectHightLight.green;
                CoreLib.frontMemosCheck(mTopLayout.getSupportInfo());
                if (CoreLib.checkSelectedMemos(false)) {
                    setDeleteHighlightImage(true);
                    // Same flow as red, with green's numbers and code 3.
                    CoreLib.setMemo(mTopLayout.getSupportInfo().strSelectedMemo, 94, 175, 98, 127);
                    mTopLayout.getSupportInfo().colorSelectedMemo = 3;
                } else {
                    cleanMemoData();
                    CoreLib.frontMemosCheck(mTopLayout.getSupportInfo());
                    CoreLib.setHighlight(94, 175, 98, 127);
                    if (CoreLib.checkSelectedMemos(true)) {
                        setDeleteHighlightImage(true);
                    } else {
                        setDeleteHighlightImage(false);
                    }
                }
            }
        });

        imageView = textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_purple", "id", mActivity.getPackageName()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHightlight(selectHightLight.purple);
                selectColor = selectHightLight.purple;
                CoreLib.frontMemosCheck(mTopLayout.getSupportInfo());
                if (CoreLib.checkSelectedMemos(false)) {
                    setDeleteHighlightImage(true);
                    // Same flow as red, with purple's numbers and code 4.
                    CoreLib.setMemo(mTopLayout.getSupportInfo().strSelectedMemo, 103, 68, 140, 127);
                    mTopLayout.getSupportInfo().colorSelectedMemo = 4;
                } else {
                    cleanMemoData();
                    CoreLib.frontMemosCheck(mTopLayout.getSupportInfo());
                    CoreLib.setHighlight(103, 68, 140, 127);
                    if (CoreLib.checkSelectedMemos(true)) {
                        setDeleteHighlightImage(true);
                    } else {
                        setDeleteHighlightImage(false);
                    }
                }
            }
        });


        imageView = textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_yellow", "id", mActivity.getPackageName()));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHightlight(selectHightLight.yellow);
                selectColor = selectHightLight.yellow;
                CoreLib.frontMemosCheck(mTopLayout.getSupportInfo());
                if (CoreLib.checkSelectedMemos(false)) {
                    setDeleteHighlightImage(true);
                    // Same flow as red, with yellow's numbers and code 5.
                    CoreLib.setMemo(mTopLayout.getSupportInfo().strSelectedMemo, 233, 158, 21, 127);
                    mTopLayout.getSupportInfo().colorSelectedMemo = 5;
                } else {
                    cleanMemoData();
                    CoreLib.frontMemosCheck(mTopLayout.getSupportInfo());
                    CoreLib.setHighlight(233, 158, 21, 127);
                    if (CoreLib.checkSelectedMemos(true)) {
                        setDeleteHighlightImage(true);
                    } else {
                        setDeleteHighlightImage(false);
                    }

                }
            }
        });
    }

    /**
     * Caches the memo text field and date label once, so later methods need not look them up
     * again.
     */
    private void memoDialogLayout() {
        editTextMemoDialog = (EditText) memoDialog.findViewById(getResources().getIdentifier("editText_memo_dialog", "id", mActivity.getPackageName()));
        textViewDateMemoDialog = (TextView) memoDialog.findViewById(getResources().getIdentifier("textView_memo_dialog_times", "id", mActivity.getPackageName()));
    }


    /**
     * Resets all five color buttons to their unselected drawables. When isoverLayout is true, it
     * also returns each button to the 60, 80 size that textSelectBarLayout uses.
     */
    private void initHightlight() {
        int na_bul = getResources().getIdentifier("dbp_hightlight_red_none", "drawable", mActivity.getPackageName());
        ImageView im = (ImageView) textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_red", "id", mActivity.getPackageName()));
        im.setImageResource(na_bul);

        na_bul = getResources().getIdentifier("dbp_hightlight_blue_none", "drawable", mActivity.getPackageName());
        im = (ImageView) textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_blue", "id", mActivity.getPackageName()));
        im.setImageResource(na_bul);

        na_bul = getResources().getIdentifier("dbp_hightlight_green_none", "drawable", mActivity.getPackageName());
        im = (ImageView) textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_green", "id", mActivity.getPackageName()));
        im.setImageResource(na_bul);

        na_bul = getResources().getIdentifier("dbp_hightlight_purple_none", "drawable", mActivity.getPackageName());
        im = (ImageView) textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_purple", "id", mActivity.getPackageName()));
        im.setImageResource(na_bul);

        na_bul = getResources().getIdentifier("dbp_hightlight_yellow_none", "drawable", mActivity.getPackageName());
        im = (ImageView) textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_yellow", "id", mActivity.getPackageName()));
        im.setImageResource(na_bul);

        // Undoes the enlarged 60, 116 size that selectHightlight gives the chosen button in
        // overflow mode.
        if (isoverLayout) {
            ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_red", "id", mActivity.getPackageName())), 60, 80, ViewLayout.NONE, ViewLayout.NONE);
            ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_blue", "id", mActivity.getPackageName())), 60, 80, ViewLayout.NONE, ViewLayout.NONE);
            ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_green", "id", mActivity.getPackageName())), 60, 80, ViewLayout.NONE, ViewLayout.NONE);
            ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_purple", "id", mActivity.getPackageName())), 60, 80, ViewLayout.NONE, ViewLayout.NONE);
            ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_yellow", "id", mActivity.getPackageName())), 60, 80, ViewLayout.NONE, ViewLayout.NONE);
        }
    }

    /**
     * Clears every button first, then shows the chosen color as selected, and in overflow mode
     * enlarges it to the dummy slot's 60, 116. A null color leaves all five unselected.
     */
    private void selectHightlight(selectHightLight color) {
        initHightlight();
        if (color == selectHightLight.red) {
            final int red_bul = getResources().getIdentifier("dbp_hightlight_red_select", "drawable", mActivity.getPackageName());
            ImageView im = (ImageView) textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_red", "id", mActivity.getPackageName()));
            im.setImageResource(red_bul);
            if (isoverLayout) {
                ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_red", "id", mActivity.getPackageName())), 60, 116, ViewLayout.NONE, ViewLayout.NONE);
            }
        } else if (color == selectHightLight.blue) {
            final int blue_bul = getResources().getIdentifier("dbp_hightlight_blue_select", "drawable", mActivity.getPackageName());
            ImageView im = (ImageView) textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_blue", "id", mActivity.getPackageName()));
            im.setImageResource(blue_bul);
            if (isoverLayout) {
                ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_blue", "id", mActivity.getPackageName())), 60, 116, ViewLayout.NONE, ViewLayout.NONE);
            }
        } else if (color == selectHightLight.green) {
            final int green_bul = getResources().getIdentifier("dbp_hightlight_green_select", "drawable", mActivity.getPackageName());
            ImageView im = (ImageView) textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_green", "id", mActivity.getPackageName()));
            im.setImageResource(green_bul);
            if (isoverLayout) {
                ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_green", "id", mActivity.getPackageName())), 60, 116, ViewLayout.NONE, ViewLayout.NONE);
            }
        } else if (color == selectHightLight.purple) {
            final int purple_bul = getResources().getIdentifier("dbp_hightlight_purple_select", "drawable", mActivity.getPackageName());
            ImageView im = (ImageView) textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_purple", "id", mActivity.getPackageName()));
            im.setImageResource(purple_bul);
            if (isoverLayout) {
                ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_purple", "id", mActivity.getPackageName())), 60, 116, ViewLayout.NONE, ViewLayout.NONE);
            }
        } else if (color == selectHightLight.yellow) {
            final int yellow_bul = getResources().getIdentifier("dbp_hightlight_yellow_select", "drawable", mActivity.getPackageName());
            ImageView im = (ImageView) textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_yellow", "id", mActivity.getPackageName()));
            im.setImageResource(yellow_bul);
            if (isoverLayout) {
                ViewLayout.setLayoutParam(mActivity, textselectbar.findViewById(getResources().getIdentifier("imageView_hightlight_yellow", "id", mActivity.getPackageName())), 60, 116, ViewLayout.NONE, ViewLayout.NONE);
            }
        }
    }

    /**
     * Shows the bar at CoreLib's selection coordinates: it closes the toolbar, fades in on the
     * first open, attaches or re-attaches the bar, sizes it, restores the color state and finally
     * sets its layout params.
     */
    public void showSelectBar() {
        // Passes true to setToolbarClose; showMemoDialog passes false in the same situation.
        if (mTopLayout.getMenuBarView().getMenuView().getVisibility() == View.VISIBLE) {
            mTopLayout.getMenuBarView().setToolbarClose(true);
        }

        // The fade runs only when the bar is not already open, so repeated calls while it is open
        // only reposition it.
        if (!mOpenTextSelect) {
            final View v = textselectbar.findViewById(getResources().getIdentifier("linearLayout_textSelect", "id", mActivity.getPackageName()));
            fadeInAnimation(v, false);
        }
        mOpenTextSelect = true;

        // The tag marks that the bar is already a child. Removing and adding it again puts it last
        // in the parent's child order, which ViewGroup draws on top.
        if (textselectbar.getTag() != null) {
            Log.i("DBPlayer", "not null");
            removeView(textselectbar);
            addView(textselectbar);
        } else {
            textselectbar.setTag("selectedTextView");
            addView(textselectbar);
            Log.i("DBPlayer", "null");
        }
        int x = CoreLib.getSelectedTextPosX();
        int y = CoreLib.getSelectedTextPosY();
        // UNSPECIFIED lets the bar report its natural size, which the overflow test and the final
        // layout params both use.
        textselectbar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Width is compared with both display dimensions, so on a 1280x720 screen an 800-wide bar
        // triggers overflow mode because 800 > 720.
        if (textselectbar.getMeasuredWidth() > getDisplayWidth() || textselectbar.getMeasuredWidth() > getDisplayHeight()) {
            isoverLayout = true;
            textSelectBarLayout();
        }

        CoreLib.frontMemosCheck(mTopLayout.getSupportInfo());
        // Every branch except the last enables the delete icon, so it is disabled only when both
        // checks return false.
        if (CoreLib.checkSelectedMemos(true)) {   //add memo 가 있을 때
            setDeleteHighlightImage(true);
        } else if (CoreLib.checkSelectedMemos(false)) { //hightlight가 있을때
            setDeleteHighlightImage(true);
        } else {
            setDeleteHighlightImage(false);
        }

        // A stored code from 1 to 5 overrides the current color; any other value keeps selectColor
        // as it was.
        if (mTopLayout.getSupportInfo().colorSelectedMemo == 1) {
            selectColor = selectHightLight.red;
        } else if (mTopLayout.getSupportInfo().colorSelectedMemo == 2) {
            selectColor = selectHightLight.blue;
        } else if (mTopLayout.getSupportInfo().colorSelectedMemo == 3) {
            selectColor = selectHightLight.green;
        } else if (mTopLayout.getSupportInfo().colorSelectedMemo == 4) {
            selectColor = selectHightLight.purple;
        } else if (mTopLayout.getSupportInfo().colorSelectedMemo == 5) {
            selectColor = selectHightLight.yellow;
        }

        initHightlight();
        selectHightlight(selectColor);   //마지막 선택한 색상으로 되게 한다.

        // Positions the bar from its measured size, the selection point, the GL view size and the
        // display and content sizes; the last argument is false here and true for the memo dialog.
        textselectbar.setLayoutParams(ViewLayout.getLayoutParam(mActivity, textselectbar, textselectbar.getMeasuredWidth(), textselectbar.getMeasuredHeight(), x, y, true, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight, true, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight(), false));
    }

    /**
     * closeMemoDialog runs first, so closing the bar also clears the memo fields, hides the
     * keyboard and hides the dialog.
     */
    public void closeSelectBar() {
        closeMemoDialog();
        textselectbar.setVisibility(View.GONE);
        mOpenTextSelect = false;
    }

    /**
     * Opens the memo editor at the selection: it loads the stored color, text and time, styles the
     * dialog for that color, formats the time label, then sizes and positions the dialog.
     */
    public void showMemoDialog() {
        if (mTopLayout.getMenuBarView().getMenuView().getVisibility() == View.VISIBLE) {
            mTopLayout.getMenuBarView().setToolbarClose(false);
        }

        final View v = memoDialog.findViewById(getResources().getIdentifier("linearLayout_topMemoDialog", "id", mActivity.getPackageName()));
        fadeInAnimation(v, true);

        mOpenTextSelect = true;

        // Unlike the bar, the dialog is added only once and never re-added.
        if (memoDialog.getTag() != null) {
            Log.i("DBPlayer", "not null");
        } else {
            memoDialog.setTag("memodialog");
            addView(memoDialog);
            Log.i("DBPlayer", "null");
        }
        int x = CoreLib.getSelectedTextPosX();
        int y = CoreLib.getSelectedTextPosY();
        // The bar is measured too, because its measured width is the minimum dialog width applied
        // further down.
        textselectbar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        memoDialog.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        CoreLib.frontMemosCheck(mTopLayout.getSupportInfo());

        if (mTopLayout.getSupportInfo().colorSelectedMemo == 1) {
            selectColor = selectHightLight.red;
        } else if (mTopLayout.getSupportInfo().colorSelectedMemo == 2) {
            selectColor = selectHightLight.blue;
        } else if (mTopLayout.getSupportInfo().colorSelectedMemo == 3) {
            selectColor = selectHightLight.green;
        } else if (mTopLayout.getSupportInfo().colorSelectedMemo == 4) {
            selectColor = selectHightLight.purple;
        } else if (mTopLayout.getSupportInfo().colorSelectedMemo == 5) {
            selectColor = selectHightLight.yellow;
        }

        // Red drawables are the fallback when selectColor matches none of the five branches.
        int rounded_edges = getResources().getIdentifier("dbp_memo_rounded_edges_red", "drawable", mActivity.getPackageName());
        int dialog_up = getResources().getIdentifier("dbp_memo_dialog_red_up", "drawable", mActivity.getPackageName());
        int dialog_down = getResources().getIdentifier("dbp_memo_dialog_red_down", "drawable", mActivity.getPackageName());

        if (selectColor == selectHightLight.red) {
            rounded_edges = getResources().getIdentifier("dbp_memo_rounded_edges_red", "drawable", mActivity.getPackageName());
            dialog_up = getResources().getIdentifier("dbp_memo_dialog_red_up", "drawable", mActivity.getPackageName());
            dialog_down = getResources().getIdentifier("dbp_memo_dialog_red_down", "drawable", mActivity.getPackageName());
        } else if (selectColor == selectHightLight.blue) {
            rounded_edges = getResources().getIdentifier("dbp_memo_rounded_edges_blue", "drawable", mActivity.getPackageName());
            dialog_up = getResources().getIdentifier("dbp_memo_dialog_blue_up", "drawable", mActivity.getPackageName());
            dialog_down = getResources().getIdentifier("dbp_memo_dialog_blue_down", "drawable", mActivity.getPackageName());
        } else if (selectColor == selectHightLight.green) {
            rounded_edges = getResources().getIdentifier("dbp_memo_rounded_edges_green", "drawable", mActivity.getPackageName());
            dialog_up = getResources().getIdentifier("dbp_memo_dialog_green_up", "drawable", mActivity.getPackageName());
            dialog_down = getResources().getIdentifier("dbp_memo_dialog_green_down", "drawable", mActivity.getPackageName());
        } else if (selectColor == selectHightLight.purple) {
            rounded_edges = getResources().getIdentifier("dbp_memo_rounded_edges_purple", "drawable", mActivity.getPackageName());
            dialog_up = getResources().getIdentifier("dbp_memo_dialog_purple_up", "drawable", mActivity.getPackageName());
            dialog_down = getResources().getIdentifier("dbp_memo_dialog_purple_down", "drawable", mActivity.getPackageName());
        } else if (selectColor == selectHightLight.yellow) {
            rounded_edges = getResources().getIdentifier("dbp_memo_rounded_edges_yellow", "drawable", mActivity.getPackageName());
            dialog_up = getResources().getIdentifier("dbp_memo_dialog_yellow_up", "drawable", mActivity.getPackageName());
            dialog_down = getResources().getIdentifier("dbp_memo_dialog_yellow_down", "drawable", mActivity.getPackageName());
        }

        LinearLayout lm = (LinearLayout) memoDialog.findViewById(getResources().getIdentifier("linearLayout_memoDialog", "id", mActivity.getPackageName()));
        lm.setBackgroundResource(rounded_edges);
        ImageView im = (ImageView) memoDialog.findViewById(getResources().getIdentifier("imageView_memo_arrow_up", "id", mActivity.getPackageName()));
        im.setImageResource(dialog_up);
        im = (ImageView) memoDialog.findViewById(getResources().getIdentifier("imageView_memo_arrow_down", "id", mActivity.getPackageName()));
        im.setImageResource(dialog_down);

        // An existing memo's text and time come from the shared info; cleanMemoData has set both
        // to empty or 0 when no memo is selected.
        strSelectedMemo = mTopLayout.getSupportInfo().strSelectedMemo;
        // 저장된 날짜는 초 단위
        if (mTopLayout.getSupportInfo().dateSelectedMemo != 0)
            dateSelectedMemo = mTopLayout.getSupportInfo().dateSelectedMemo * 1000L;
        else
            dateSelectedMemo = System.currentTimeMillis();

        editTextMemoDialog.setText(strSelectedMemo);

        // java.util.Date getters use the device's default time zone; the year is offset from 1900
        // and the month is zero-based, hence the +1900 and +1 below.
        Date d = new Date(dateSelectedMemo);
        int hour = d.getHours();
        int min = d.getMinutes();
        String s1 = "AM";
        String str_hour = Integer.toString(hour);
        String str_min = Integer.toString(min);

        // Hours 12 to 23 switch to PM, with 12 subtracted, and hour 0 is shown as 12. For example,
        // 15:07 becomes "PM 03:07" and 09:05 stays "AM 09:05".
        if (d.getHours() >= 12) {
            s1 = "PM";
            hour = d.getHours() - 12;
            str_hour = Integer.toString(hour);
        }
        // Hour 0 occurs either at midnight or at noon once 12 has been subtracted, and both cases
        // display as 12.
        if (hour == 0) {
            hour = 12;
            str_hour = Integer.toString(hour);
        }
        if (hour < 10) {
            str_hour = "0" + Integer.toString(hour);
        }
        if (min < 10) {
            str_min = "0" + Integer.toString(min);
        }

        // Month and day are not zero-padded, while hour and minute always have two digits.
        String s = Integer.toString(d.getYear() + 1900) + "/" + Integer.toString(d.getMonth() + 1) + "/" + Integer.toString(d.getDate()) + " " + s1 + " " + str_hour + ":" + str_min;
        textViewDateMemoDialog.setText(s);

        // layout 설정
        int dialog_width = (int) getDisplayWidth();
        int dialog_height = (int) (getDisplayHeight() / 5);

        if (getDisplayWidth() > getDisplayHeight()) {
            dialog_width = (int) getDisplayHeight();
        }
        int mScreenSize = getResources().getConfiguration().screenLayout;

        // Small and normal screens lose 10 from the width and show 3 lines, so 1080 becomes 1070.
        // Other sizes use 70% of the width and 8 lines, so 1600 becomes 1120.
        if ((mScreenSize & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            dialog_width -= 10;
            editTextMemoDialog.setLines(3);
        } else if ((mScreenSize & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            dialog_width -= 10;
            editTextMemoDialog.setLines(3);
        } else {
            dialog_width = (int) (dialog_width * 0.7);
            editTextMemoDialog.setLines(8);
        }
        // The dialog is never narrower than the measured bar.
        if (dialog_width < textselectbar.getMeasuredWidth()) {
            dialog_width = textselectbar.getMeasuredWidth();
        }

        memoDialog.setLayoutParams(ViewLayout.getLayoutParam(mActivity, memoDialog, dialog_width, dialog_height, x, y, true, mTopLayout.getGlView().mWidth, mTopLayout.getGlView().mHeight, true, getDisplayWidth(), getDisplayHeight(), getContentWidth(), getContentHeight(), true));
    }

    /**
     * Always clears the memo fields, so text typed but not passed to saveMemo is discarded.
     */
    public void closeMemoDialog() {
        mOpenTextSelect = false;
        cleanMemoData();
        // The edit text's window token identifies the window whose soft keyboard is hidden.
        imm.hideSoftInputFromWindow(editTextMemoDialog.getWindowToken(), 0);
        memoDialog.setVisibility(View.GONE);
    }

    /**
     * Empties the memo text and time both here and in the shared info. It writes the current
     * color's code into colorSelectedMemo, so the next memo defaults to the last color used, and
     * it then clears CoreLib's temporary memo.
     */
    public void cleanMemoData() {
        editTextMemoDialog.setText("");
        strSelectedMemo = "";
        mTopLayout.getSupportInfo().strSelectedMemo = "";
        dateSelectedMemo = 0;
        mTopLayout.getSupportInfo().dateSelectedMemo = 0;

        if (selectColor == selectHightLight.red) {
            mTopLayout.getSupportInfo().colorSelectedMemo = 1; //red가 1
        } else if (selectColor == selectHightLight.blue) {
            mTopLayout.getSupportInfo().colorSelectedMemo = 2;
        } else if (selectColor == selectHightLight.green) {
            mTopLayout.getSupportInfo().colorSelectedMemo = 3;
        } else if (selectColor == selectHightLight.purple) {
            mTopLayout.getSupportInfo().colorSelectedMemo = 4;
        } else if (selectColor == selectHightLight.yellow) {
            mTopLayout.getSupportInfo().colorSelectedMemo = 5;
        }
        CoreLib.clearTempMemo();
    }

    /**
     * When checkSelectedMemos(false) is true, the color comes from the stored code rather than
     * from the last button pressed. The edited text is then saved with that color's four numbers,
     * the same ones the color handlers use.
     */
    public void saveMemo() {
        if (CoreLib.checkSelectedMemos(false)) {
            if (mTopLayout.getSupportInfo().colorSelectedMemo == 1) {
                selectColor = selectHightLight.red;
            } else if (mTopLayout.getSupportInfo().colorSelectedMemo == 2) {
                selectColor = selectHightLight.blue;
            } else if (mTopLayout.getSupportInfo().colorSelectedMemo == 3) {
                selectColor = selectHightLight.green;
            } else if (mTopLayout.getSupportInfo().colorSelectedMemo == 4) {
                selectColor = selectHightLight.purple;
            } else if (mTopLayout.getSupportInfo().colorSelectedMemo == 5) {
                selectColor = selectHightLight.yellow;
            }
        }

        if (selectColor == selectHightLight.red)
            CoreLib.setMemo(editTextMemoDialog.getText().toString(), 203, 32, 33, 127);
        else if (selectColor == selectHightLight.blue) {
            CoreLib.setMemo(editTextMemoDialog.getText().toString(), 45, 142, 191, 127);
        } else if (selectColor == selectHightLight.green) {
            CoreLib.setMemo(editTextMemoDialog.getText().toString(), 94, 175, 98, 127);
        } else if (selectColor == selectHightLight.purple) {
            CoreLib.setMemo(editTextMemoDialog.getText().toString(), 103, 68, 140, 127);
        } else if (selectColor == selectHightLight.yellow) {
            CoreLib.setMemo(editTextMemoDialog.getText().toString(), 233, 158, 21, 127);
        }
    }

    public View getMemoDialog() {
        return memoDialog;
    }

    /**
     * Delegates page navigation to CoreLib.gotoMemo without any checks here.
     */
    public void goToMemo(int page) {
        CoreLib.gotoMemo(page);
    }

}
