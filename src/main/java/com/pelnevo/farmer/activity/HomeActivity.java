/*
 * Main screen with three bottom tabs (book city, bookshelf and the personal page). Each tab is a
 * fragment in R.id.frame that is created on first use and later hidden rather than removed. Clicks
 * switch tabs through bookCityIn, bookCaseInNoRefrush and myIn, and firstLoad then shows a
 * one-time guide image for the tab now selected. EventBus events drive two other flows. A
 * bookshelf long-press swaps the tab bar for a delete bar, whose confirmation dialog removes the
 * selected books on the server and from the locally stored document list. Network events clear or
 * refetch Constant.GRAND_IP. The back key finishes the screen only on a second press within two
 * seconds.
 */
package com.pelnevo.farmer.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.api.bookCase.MakeBookCaseApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.DocBean;
import com.pelnevo.farmer.constant.Constant;
import com.pelnevo.farmer.event.BookCaseEvent;
import com.pelnevo.farmer.event.NetworkEvent;
import com.pelnevo.farmer.fragment.bookCity.BookCityFragment;
import com.pelnevo.farmer.fragment.bookcase.BookShelfFragment;
import com.pelnevo.farmer.fragment.user.MyFragment;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.SPUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout bookCity;
    private RelativeLayout bookCase;
    private RelativeLayout myButton;
    private RelativeLayout mDeleteLayout;
    private RadioGroup mRgLayout;
    private FragmentManager fragmentManager;
    private BookCityFragment bookCityFragment;
    private BookShelfFragment bookShelfFragment;
    private MyFragment myFragment;
    private ImageView firstIv;
    /**
     * Built once in initDialog and reused for every delete confirmation; tvMessage is its prompt
     * text.
     */
    private Dialog dialog;
    private TextView     tvMessage;
    /**
     * Set from the bookshelf selection when the delete bar is clicked, and read later by the
     * dialog's delete button. It must therefore be filled before the dialog is shown.
     */
    private List<String> ids;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        fragmentManager = getSupportFragmentManager();
        bookCity = (RelativeLayout) findViewById(R.id.rlOne);
        bookCase = (RelativeLayout) findViewById(R.id.rlTwo);
        myButton = (RelativeLayout) findViewById(R.id.rlThree);
        firstIv = (ImageView) findViewById(R.id.firstIv);
        mRgLayout = (RadioGroup) findViewById(R.id.group);
        mDeleteLayout = (RelativeLayout) findViewById(R.id.rl_delete);
        bookCity.setOnClickListener(this);
        bookCase.setOnClickListener(this);
        myButton.setOnClickListener(this);
        mDeleteLayout.setOnClickListener(this);
        firstIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstIv.setVisibility(View.GONE);
            }
        });
        initDialog();
        // A "page" extra equal to "3" opens the personal tab first. Any other value, or no extra,
        // opens book city.
        if ("3".equals(getIntent().getStringExtra("page"))) {
            myIn();
        } else {
            bookCityIn();
        }
        // Registered after the first tab is committed and unregistered in onDestroy. Both
        // @Subscribe methods run on the main thread, so they can change views directly.
        EventBus.getDefault().register(this);
        // The privacy page a splash would show: once, over the first start.
        if (SPUtils.getBoolean(this, "sp_privacy", true)) {
            SPUtils.putBoolean(this, "sp_privacy", false);
            startActivity(new Intent(this, SplashProvisionActivity.class));
        }

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookCaseEvent(BookCaseEvent event) {
        if (event.getAction() != null) {
            // Only this action string has an effect. The radio group is hidden and the delete bar
            // takes its place until closeDeleteLayout swaps them back.
            if ("书籍长按事件".equals(event.getAction())) {
                mRgLayout.setVisibility(View.GONE);
                mDeleteLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(NetworkEvent event) {
        if (event.getAction() != null) {
            if (event.getAction().equals("已断开")) {
                Log.d("wangx_wifi", "MusicAndVideoActivity~WIFI断开");
                // The empty string stands for no value while the network is down; on reconnect,
                // getGrantIP is called to obtain it again.
                Constant.GRAND_IP = "";
            } else if (event.getAction().equals("已连接")) {
                Log.d("wangx_wifi", "MusicAndVideoActivity~WIFI连接");
                getGrantIP();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlOne:
                bookCityIn();
                break;
            case R.id.rlTwo:
                // bookCaseInNoRefrush does not call firstLoad itself, so it is called here. It
                // comes after the tab is marked selected, because firstLoad picks the guide image
                // from that selection.
                bookCaseInNoRefrush();
                firstLoad();
                break;
            case R.id.rlThree:
                myIn();
                break;
            case R.id.rl_delete:
                /**
                 * 确认删除书籍
                 */
                ids = bookShelfFragment.getDeleteBookids();
                if (ids == null || ids.size() <= 0) {
                    return;
                }
                tvMessage.setText("是否删除选中的" + ids.size() + "本书");
                // The window is set up on every show: anchored to the bottom, full width and as
                // tall as its content, with the popup animation.
                Window dialogWindow = dialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    dialogWindow.setWindowAnimations(R.style.popwin_anim_style);
                    dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                }
                dialog.show();
                break;

        }
    }

    private void initDialog() {
        dialog = new Dialog(this, R.style.MyDialogStyles);
        // Being cancelable, the dialog can be closed with the back key without deleting anything.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_delete_bookcase);
        tvMessage = (TextView) dialog.findViewById(R.id.tv_delete_bookcase_alert);
        TextView tvCancle = (TextView) dialog.findViewById(R.id.tv_delete_cancle);
        TextView tvDelete = (TextView) dialog.findViewById(R.id.tv_delete_dialog);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes whatever the ids field held when the dialog was opened; it does not read
                // the selection again.
                deleteBookCaseInfo(ids);
                dialog.dismiss();
            }
        });
    }


    /**
     * Splits the selected ids into server bookshelf ids and local documents, then removes both.
     * When there are server ids, local removal waits for the server reply; otherwise it happens at
     * once. Null or empty input does nothing.
     */
    private void deleteBookCaseInfo(final List<String> ids) {
        if (ids == null || ids.size() == 0) {
            return;
        }
        // Ids starting with "localBook" are local documents stored as JSON under "sp_doc"; all
        // others are server ids. For example, ["12", "localBookA", "34"] gives case_ids ["12",
        // "34"] and local_ids ["localBookA"].
        final List<String> local_ids = new ArrayList<>();
        final List<String> case_ids = new ArrayList<>();
        for (String bookId : ids) {
            if (bookId.startsWith("localBook")) {
                local_ids.add(bookId);
            } else {
                case_ids.add(bookId);
            }

        }
        if (case_ids.size() > 0) {
            // Each id is appended with a comma and the trailing comma is then cut off, so ["12",
            // "34"] becomes "12,34," and is sent as "12,34".
            StringBuilder buffer = new StringBuilder();
            for (String bookId : case_ids) {
                buffer.append(bookId).append(",");
            }
            String bookIds = buffer.toString();
            if (bookIds.endsWith(",")) {
                bookIds = bookIds.substring(0, bookIds.length() - 1);
            }

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("bookId", bookIds);
            hashMap.put("groupId", "");
            hashMap.put("groupName", "");
            hashMap.put("type", "5");
            MakeBookCaseApi api = new MakeBookCaseApi(new HttpOnNextListener<String>() {
                @Override
                public void onNext(String result) {
                    LogUtils.printHttpLog("删除书架中的书籍", result);
                    // This runs only once onNext delivers the server result. Until then, the
                    // stored document list stays as it was.
                    if (local_ids.size() > 0) {
                        String string = SPUtils.getString(HomeActivity.this, "sp_doc");
                        if (!TextUtils.isEmpty(string)) {
                            Gson gson = new Gson();
                            List<DocBean> docBeanList = gson.fromJson(string, new TypeToken<List<DocBean>>() {
                            }.getType());
                            if (docBeanList != null && docBeanList.size() > 0) {
                                for (String s : local_ids) {
                                    // The stored name is recovered by dropping the prefix, so
                                    // "localBookA" becomes "A". Every DocBean with that name is
                                    // removed through the iterator, which is what allows the list
                                    // to shrink while it is being walked.
                                    String name = s.replaceFirst("localBook", "");
                                    Iterator<DocBean> iterator = docBeanList.iterator();
                                    while (iterator.hasNext()) {
                                        DocBean docBean = iterator.next();
                                        if (name.equals(docBean.getName())) {
                                            iterator.remove();
                                        }
                                    }
                                }

                                // The pruned list replaces the stored JSON under the same key.
                                String toJson = gson.toJson(docBeanList);
                                SPUtils.putString(HomeActivity.this, "sp_doc", toJson);
                            }
                        }
                    }
                    if (bookShelfFragment != null) {
                        // The fragment gets the server ids so it can drop them from its own list.
                        bookShelfFragment.deleteBookCase(case_ids);
                    }

                }

            }, this, hashMap);
            api.setShowProgress(true);
            api.setCancel(false);//网络请求不能被取消
            HttpManager.getInstance().doHttpDeal(api);
        } else {
            if (local_ids.size() > 0) {
                String string = SPUtils.getString(HomeActivity.this, "sp_doc");
                if (!TextUtils.isEmpty(string)) {
                    Gson gson = new Gson();
                    List<DocBean> docBeanList = gson.fromJson(string, new TypeToken<List<DocBean>>() {
                    }.getType());
                    if (docBeanList != null && docBeanList.size() > 0) {
                        for (String s : local_ids) {
                            String name = s.replaceFirst("localBook", "");
                            Iterator<DocBean> iterator = docBeanList.iterator();
                            while (iterator.hasNext()) {
                                DocBean docBean = iterator.next();
                                if (name.equals(docBean.getName())) {
                                    iterator.remove();
                                }
                            }
                        }

                        String toJson = gson.toJson(docBeanList);
                        SPUtils.putString(HomeActivity.this, "sp_doc", toJson);
                    }
                }
            }
            if (bookShelfFragment != null) {
                bookShelfFragment.deleteBookCase(null);
            }
        }
    }


    /**
     * Leaves outState empty and skips super, so no fragment state is saved. After a recreation,
     * onCreate builds the tabs afresh.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The selection flags are set first because firstLoad reads isSelected to choose its guide
     * image. The fragment is added on its first visit and only shown after that, so its views and
     * data survive tab switches.
     */
    public void bookCityIn() {
        bookCity.setSelected(true);
        bookCase.setSelected(false);
        myButton.setSelected(false);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (bookCityFragment == null) {
            bookCityFragment = new BookCityFragment();
            transaction.add(R.id.frame, bookCityFragment);
        } else {
            transaction.show(bookCityFragment);
        }
        // commitAllowingStateLoss lets the switch go through even after state saving, instead of
        // throwing.
        transaction.commitAllowingStateLoss();
        firstLoad();
    }

    public void bookCaseInNoRefrush() {
        bookCase.setSelected(true);
        bookCity.setSelected(false);
        myButton.setSelected(false);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (bookShelfFragment == null) {
            bookShelfFragment = new BookShelfFragment();
            transaction.add(R.id.frame, bookShelfFragment);
        } else {
            transaction.show(bookShelfFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    public void myIn() {
        bookCity.setSelected(false);
        bookCase.setSelected(false);
        myButton.setSelected(true);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (myFragment == null) {
            myFragment = new MyFragment();
            transaction.add(R.id.frame, myFragment);
        } else {
            transaction.show(myFragment);
        }
        transaction.commitAllowingStateLoss();
        firstLoad();
    }

    /**
     * Hides every tab fragment created so far; tabs not yet visited are still null and are
     * skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (bookCityFragment != null) {
            transaction.hide(bookCityFragment);
        }
        if (bookShelfFragment != null) {
            transaction.hide(bookShelfFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
    }

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0L;

    /**
     * Each tab has its own flag, which defaults to true. On the first visit the flag is cleared
     * and the guide image is shown over the screen, and it stays until the image is tapped. Later
     * visits do nothing.
     */
    public void firstLoad() {
        if (bookCity.isSelected()) {
            boolean mask = SPUtils.getBoolean(this, "sp_book_city_mask", true);
            if (mask) {
                SPUtils.putBoolean(this, "sp_book_city_mask", false);
                firstIv.setVisibility(View.VISIBLE);
                firstIv.setBackgroundResource(R.mipmap.first_one);
            }
        } else if (bookCase.isSelected()) {
            boolean mask = SPUtils.getBoolean(this, "sp_book_frame_mask", true);
            if (mask) {
                SPUtils.putBoolean(this, "sp_book_frame_mask", false);
                firstIv.setVisibility(View.VISIBLE);
                firstIv.setBackgroundResource(R.mipmap.first_two);
            }
        } else if (myButton.isSelected()) {
            boolean mask = SPUtils.getBoolean(this, "sp_my_mask", true);
            if (mask) {
                SPUtils.putBoolean(this, "sp_my_mask", false);
                firstIv.setVisibility(View.VISIBLE);
                firstIv.setBackgroundResource(R.mipmap.first_three);
            }
        }
    }

    /**
     * Reverses the swap made by onBookCaseEvent, bringing back the tab bar.
     */
    public void closeDeleteLayout() {
        mDeleteLayout.setVisibility(View.GONE);
        mRgLayout.setVisibility(View.VISIBLE);
    }

    // 重写onKeyDown方法拦截返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Example: exitTime is 0 and a press comes at 10000 ms, so the gap exceeds 2000. The toast
        // shows and exitTime becomes 10000. A second press at 11500 ms has a gap of only 1500, so
        // finish() runs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // 如果两次按键时间间隔大于2000毫秒，则不退出
            if (System.currentTimeMillis() - exitTime > 2000) {

                // 更新exitTime
                exitTime = System.currentTimeMillis();
                ToastUtils.show(R.string.exit);
            } else {
                finish();//调用系统方法关闭当前activity
            }
        }
        // Returns true for the back key. Every other key is passed to super.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


}
