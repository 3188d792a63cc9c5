/*
 * Runs the bookshelf screen. It switches between two child list fragments (all books and bought
 * books) inside one container. It loads the shelf from the server, adds locally cached trial books
 * and imported documents to it, and passes the lists and the current type filter to whichever
 * child fragments exist. Pull-to-refresh, becoming visible and several EventBus events all reload
 * through getBookCaseInfo, so every reload uses the same request path. Edit mode is shared state
 * that locks tab switching and pull refresh until the finish button or deleteBookCase ends it;
 * deleteBookCase also purges the chosen books' cache entries, download records and files, then
 * refreshes.
 */
package com.pelnevo.farmer.fragment.bookcase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.activity.bookCase.ImportActivity;
import com.pelnevo.farmer.activity.safe.UserLoadActivity;
import com.pelnevo.farmer.adapter.bookCity.ListBookAdapter;
import com.pelnevo.farmer.api.bookCase.BookShelfApi;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.bean.DocBean;
import com.pelnevo.farmer.customview.StatusBarHeightView;
import com.pelnevo.farmer.event.BookCaseEvent;
import com.pelnevo.farmer.event.ImportBookEvent;
import com.pelnevo.farmer.event.RefreshBookCaseEvent;
import com.pelnevo.farmer.event.UserRefreshEvent;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.download.BookDownModel;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.http.utils.BookDbUtil;
import com.pelnevo.farmer.utils.DBZManagerUtil;
import com.pelnevo.farmer.utils.FileUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.PermissionUtils;
import com.pelnevo.farmer.utils.SPUtils;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Expects to be hosted by an activity that can be cast to both HomeActivity and
 * RxAppCompatActivity, because getActivity() is cast to each of them further down.
 */
public class BookShelfFragment extends Fragment implements View.OnClickListener {

    //滚动布局
    private SmartRefreshLayout mSmartView;
    //标题栏
    private StatusBarHeightView mTopBar;
    //补位整行宽布局
    private RelativeLayout mReplaceRl;
    //显示内容布局
    private LinearLayout mContentLl;
    //搜索动作按钮
    private ImageView mSearchBtn;
    //菜单按钮
    private ImageView mMenuBtn;
    //全选
    private TextView mAllChoseBtn;
    //完成
    private TextView mFinishBtn;
    //全部书
    private RadioButton mAllBookBtn;
    //已购
    private RadioButton mBuyedBtn;

    //全部书架片段
    private BookAllFragment bookAllFragment;
    //已购书架片段
    private BookBuyFragment bookBuyFragment;

    //下拉菜单
    private PopupWindow popupWindow;
    /**
     * Type filter entries in the popup menu. The chosen entry is tinted with the highlight color
     * and the other is reset to white, so at most one filter appears active at a time.
     */
    private TextView mDianzishuBtn;
    private TextView mChaomeitiBtn;

    //标题搜索
    private RelativeLayout searchTitleRl;
    //搜索框
    private EditText searchEt;
    //搜索关闭
    private ImageView closeIv;
    //搜索层
    private LinearLayout mSearchMaskLayout;
    //搜索结果布局
    private LinearLayout mSearchResultLayout;
    //搜索结果列表
    private RecyclerView mSearchRecyclerView;
    //搜索列表Adapter
    private ListBookAdapter searchAdapter;

    //管理器
    private FragmentManager fragmentManager;

    //编辑
    private boolean editState;

    //电子书超媒体
    private String bookType;
    //排序方式
    private String sort = "0";
    //导入的本地文档
    private List<DocBean> docBeanList;
    //全部书
    private List<BookBean> bookAllList = new ArrayList<>();
    /**
     * After each successful load this holds the server shelf followed by trial-cache entries and
     * imported documents. Each load assigns a new list, so a list obtained earlier from this
     * getter is not updated.
     */
    public List<BookBean> getBookAllList() {return bookAllList;}
    //已购书
    private List<BookBean> bookBuyList = new ArrayList<>();
    /**
     * Parsed from the same server response as the all-books list, but without the trial and
     * imported entries added to it.
     */
    public List<BookBean> getBookBuyList() {return bookBuyList;}

    //bookType
    public String getBookType() {return bookType;}

    //docBeanList
    public List<DocBean> getDocBeanList() {return docBeanList;}

    //获取要删除的图书ids列表
    public List<String> getDeleteBookids() {
        // The checked tab always has its child fragment, because allBooksIn or buyedIn creates
        // that fragment when it checks the button.
        if (mAllBookBtn.isChecked()) {
            return bookAllFragment.getDeleteIds();
        } else {
            return bookBuyFragment.getDeleteIds();
        }
    }
    //删除书架图书
    public void deleteBookCase(List<String> bookCaseDeleteIds) {

        //删除已选图书的加解密试读文件和正式文件
        if (bookCaseDeleteIds != null) {
            // A null list skips the purge, but the code below still leaves edit mode and
            // refreshes.
            deleteTryOrSynchBook(bookCaseDeleteIds);
        }

        // Leaves edit mode the same way the finish button does: search and menu come back, pull
        // refresh is re-enabled and pure scroll mode is turned off.
        mAllChoseBtn.setVisibility(View.GONE);
        mFinishBtn.setVisibility(View.GONE);
        mSearchBtn.setVisibility(View.VISIBLE);
        mMenuBtn.setVisibility(View.VISIBLE);
        editState = false;
        mSmartView.setEnableRefresh(true);
        mSmartView.setEnablePureScrollMode(false);

        // Null checks are needed because each tab's fragment is only created the first time that
        // tab is selected.
        if (bookAllFragment != null) {
            bookAllFragment.setEditEnable(false);
        }
        if (bookBuyFragment != null) {
            bookBuyFragment.setEditEnable(false);
        }

        ((HomeActivity)getActivity()).closeDeleteLayout();

        // autoRefresh fires the refresh listener set in onCreateView, which reloads through
        // getBookCaseInfo so the deleted books disappear from both lists.
        mSmartView.autoRefresh();

    }
    //批量删除已选图书的加解密试读文件和正式文件
    private void deleteTryOrSynchBook(List<String> bookCaseDeleteIds) {
        // For each book, the trial cache entry is removed first and then its files. deleteBookFile
        // looks the id up in bookAllList, so an id that is not in that list only loses its cache
        // entry.
        for (String bookId : bookCaseDeleteIds) {
            //主要删除SP中的试读缓存数据
            deleteSPTryData(bookId);
            //删除文件
            deleteBookFile(bookId);
        }
    }

    //删除SP中的试读缓存数据
    private void deleteSPTryData(String bookId) {
        //获取已有试读缓存列表
        String spTryBookData = SPUtils.getString(getActivity(), "sp_try");
        // If nothing is stored there is nothing to remove. The preference is rewritten only when
        // the parsed list is non-empty.
        if (!TextUtils.isEmpty(spTryBookData)) {
            List<BookBean> localSPBookBeanList = new Gson().fromJson(spTryBookData, new TypeToken<List<BookBean>>(){}.getType());
            if (localSPBookBeanList != null && localSPBookBeanList.size() > 0) {
                // Removing through the iterator drops every entry with a matching id in a single
                // pass; removing from the list inside a for-each loop would throw
                // ConcurrentModificationException.
                Iterator<BookBean> iterator = localSPBookBeanList.iterator();
                while (iterator.hasNext()) {
                    BookBean bookBean = iterator.next();
                    if (bookId.equals(bookBean.getBookId())) {
                        iterator.remove();
                    }
                }
                // The list is written back even when no id matched, which stores the same entries
                // again.
                String strJson = new Gson().toJson(localSPBookBeanList);
                SPUtils.putString(getActivity(), "sp_try", strJson);
            }
        }
    }
    //删除文件
    private void deleteBookFile(String bookId) {
        // Only the first shelf entry with this id is handled; the break at the end of the match
        // stops the scan.
        for (BookBean bookBean : bookAllList) {
            if (bookId.equals(bookBean.getBookId())) {

                //获取规范的bookname
                final String mBookName = bookBean.getBookName();
                //获取userId
                String myUserId;
                // When no user is logged in the id becomes "0", the same id the trial records use.
                // Both download queries below then target the same records, and the second one
                // finds nothing left.
                if (UserUtils.getInstance().getUser() == null) {
                    myUserId = "0";
                } else {
                    myUserId = UserUtils.getInstance().getUser().getUserId() + "";
                }

                //下载根目录
                String mBookDirPath = FileUtils.getDiskFileDir(getActivity()) + File.separator + "DownLoad";
                //试读目录
                String mTryBookDirPath = mBookDirPath + File.separator + "tryRead" + File.separator + "USER" + 0;
                //正式目录
                String myUserBookDirPath = mBookDirPath + File.separator + "realRead" + File.separator + "USER" + myUserId;

                //正式UserId
                List<BookDownModel> myUserBookDownlist = BookDbUtil.getInstance().queryAllBookDownInfoByUser(myUserId, mBookName);
                // Each download record for this user and book name is paused in FileDownloader
                // before its database row is deleted, so a running task is stopped before its
                // record is gone.
                if (myUserBookDownlist != null) {
                    for (BookDownModel bookDownModel : myUserBookDownlist) {
                        FileDownloader.getImpl().pause(bookDownModel.getDownloadId().intValue());
                        BookDbUtil.getInstance().deleteData(bookDownModel);
                    }
                }
                //试读UserId
                List<BookDownModel> mTryBookDownlist = BookDbUtil.getInstance().queryAllBookDownInfoByUser("0", mBookName);
                // Trial downloads are always looked up under user "0", whatever the login state.
                // This matches the fixed USER0 trial folder used above.
                if (mTryBookDownlist != null) {
                    for (BookDownModel bookDownModel : mTryBookDownlist) {
                        FileDownloader.getImpl().pause(bookDownModel.getDownloadId().intValue());
                        BookDbUtil.getInstance().deleteData(bookDownModel);
                    }
                }


                //下载文件目录+文件名+文件后缀名(试读加密目录)
                String mTryBookEncPath = mTryBookDirPath;
                //下载文件目录+文件名+文件后缀名（正式加密目录）
                String myUserBookEncPath = myUserBookDirPath;

                //设置规范的图书格式选项
                if ("1".equals(bookBean.geteBookFormat())) {
                    //pdf格式
                    mTryBookEncPath += (File.separator + mBookName + ".pdf");
                    // Example: book name A with format "1" gives DownLoad/tryRead/USER0/A.pdf and
                    // DownLoad/realRead/USER<id>/A.pdf under the disk directory. Any format other
                    // than "1", "2" or "3" leaves both paths as the bare folders.
                    myUserBookEncPath += (File.separator + mBookName + ".pdf");
                } else if ("2".equals(bookBean.geteBookFormat())) {
                    //epub格式
                    mTryBookEncPath += (File.separator + mBookName + ".epub");
                    myUserBookEncPath += (File.separator + mBookName + ".epub");
                } else if ("3".equals(bookBean.geteBookFormat())) {
                    //dbz格式
                    mTryBookEncPath += (File.separator + mBookName + ".dbz");
                    myUserBookEncPath += (File.separator + mBookName + ".dbz");
                }

                //删除试读下载临时文件
                if (FileUtils.checkFileIsExists(FileDownloadUtils.getTempPath(mTryBookEncPath))) {
                    // FileDownloadUtils.getTempPath gives the temp file FileDownloader writes
                    // while a download is unfinished, so partly downloaded copies are removed too.
                    // This check runs before the .enc suffix is added below.
                    File mBookEncFile = new File(FileDownloadUtils.getTempPath(mTryBookEncPath));
                    mBookEncFile.delete();
                }
                //删除正式下载临时文件
                if (FileUtils.checkFileIsExists(FileDownloadUtils.getTempPath(myUserBookEncPath))) {
                    File myUserBookEncFile = new File(FileDownloadUtils.getTempPath(myUserBookEncPath));
                    myUserBookEncFile.delete();
                }

                //PDF和EPUB图书删除解密文件，加密文件带.enc后缀；dbz图书删除对应文件夹
                if ("1".equals(bookBean.geteBookFormat()) || "2".equals(bookBean.geteBookFormat())) {

                    //获取解密路径（整个根目录）
                    String mBookDecPath = FileUtils.getDecFilePath(getActivity());

                    //试读目录
                    String mTryBookDecPath = mBookDecPath + File.separator + "tryRead" + File.separator + "USER" + 0;
                    //正式目录
                    String myUserBookDecPath = mBookDecPath + File.separator + "realRead" + File.separator + "USER" + myUserId;

                    //设置规范的图书格式选项
                    if ("1".equals(bookBean.geteBookFormat())) {
                        //pdf格式
                        mTryBookDecPath += (File.separator + mBookName + ".pdf");
                        // Decrypted copies live under their own root from getDecFilePath. That
                        // root repeats the tryRead and realRead USER folder layout and keeps the
                        // plain extension, for example USER0/A.epub.
                        myUserBookDecPath += (File.separator + mBookName + ".pdf");
                    } else if ("2".equals(bookBean.geteBookFormat())) {
                        //epub格式
                        mTryBookDecPath += (File.separator + mBookName + ".epub");
                        myUserBookDecPath += (File.separator + mBookName + ".epub");
                    }

                    //删除试读解密文件
                    if (FileUtils.checkFileIsExists(mTryBookDecPath)) {

                        // The trial and formal copies are checked separately, since either one may
                        // exist without the other.
                        LogUtils.printDebugLog("存在[试读解密】文件,地址=" + mTryBookDecPath);
                        File mBookDecFile = new File(mTryBookDecPath);
                        mBookDecFile.delete();
                    }
                    //删除正式解密文件
                    if (FileUtils.checkFileIsExists(myUserBookDecPath)) {
                        LogUtils.printDebugLog("存在[正式解密]文件,地址=" + myUserBookDecPath);
                        File myUserBookDecFile = new File(myUserBookDecPath);
                        myUserBookDecFile.delete();
                    }

                    // The encrypted PDF and EPUB files carry an extra .enc suffix. The suffix is
                    // added only after the decrypted paths were built from the plain names, so
                    // A.pdf becomes A.pdf.enc for the deletions at the end.
                    mTryBookEncPath += ".enc";
                    myUserBookEncPath += ".enc";

                } else if ("3".equals(bookBean.geteBookFormat())) {

                    //删除数据库的DBZ管理条目
                    DBZManagerUtil.getInstance().deleteDBZManagerByFilePath(myUserBookEncPath);
                    //删除DBZ文件夹
                    String mTryDBZDirPath = mTryBookEncPath.replace(".dbz", "");
                    // DBZ content sits in a folder named like the file without .dbz; for example
                    // USER5/A.dbz gives USER5/A. replace removes every ".dbz" in the path, not
                    // only the ending. Only the realRead path was removed from the DBZ manager
                    // table above; the trial folder is only deleted from disk.
                    String myUserDBZDirPath = myUserBookEncPath.replace(".dbz", "");
                    if (FileUtils.checkFileIsExists(mTryDBZDirPath)) {
                        LogUtils.printDebugLog("存在[试读DBZ文件夹],地址=" + mTryDBZDirPath);
                        FileUtils.deleteFolderFile(mTryDBZDirPath, true);
                    }
                    if (FileUtils.checkFileIsExists(myUserDBZDirPath)) {
                        LogUtils.printDebugLog("存在[正式DBZ文件夹],地址=" + myUserDBZDirPath);
                        FileUtils.deleteFolderFile(myUserDBZDirPath, true);
                    }

                }

                //删除试读加密文件
                if (FileUtils.checkFileIsExists(mTryBookEncPath)) {
                    // For DBZ books these paths still end in .dbz, so the file itself is removed
                    // here in addition to its folder.
                    LogUtils.printDebugLog("存在[试读加密]文件,地址=" + mTryBookEncPath);
                    File mBookEncFile = new File(mTryBookEncPath);
                    mBookEncFile.delete();
                }
                //删除正式加密文件
                if (FileUtils.checkFileIsExists(myUserBookEncPath)) {
                    LogUtils.printDebugLog("存在[正式加密]文件,地址=" + myUserBookEncPath);
                    File myUserBookEncFile = new File(myUserBookEncPath);
                    myUserBookEncFile.delete();
                }

                // Stops after the first matching book, so duplicate ids on the shelf are not
                // purged again.
                break;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads every time the fragment is shown again through a show/hide transaction, so the
        // shelf reflects changes made while it was hidden.
        if (!hidden) {//显示时，回调
            getBookCaseInfo();
        }
    }



    /**
     * Binds the views, wires the listeners, builds the popup and registers with EventBus. The
     * registration pairs with the unregister call in onDestroyView, so events are delivered only
     * while this view exists.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bookcase_csc, container, false);
        // Uses the child manager so the two tab fragments are nested in this fragment's lifecycle
        // rather than directly in the activity's.
        fragmentManager = getChildFragmentManager();

        mAllChoseBtn = (TextView) view.findViewById(R.id.tv_all);
        mFinishBtn = (TextView) view.findViewById(R.id.tv_finish);
        mMenuBtn = (ImageView) view.findViewById(R.id.menu);
        mMenuBtn.setColorFilter(0xFFFFFFFF);
        mSearchBtn = (ImageView) view.findViewById(R.id.search);
        mTopBar = (StatusBarHeightView) view.findViewById(R.id.topbar);

        mContentLl = (LinearLayout) view.findViewById(R.id.ll_user);
        mSmartView = (SmartRefreshLayout) view.findViewById(R.id.smartView);
        mReplaceRl = (RelativeLayout) view.findViewById(R.id.replaceRl);

        mAllBookBtn = (RadioButton) view.findViewById(R.id.all_books);
        mBuyedBtn = (RadioButton) view.findViewById(R.id.buted);

        //搜素
        searchTitleRl = view.findViewById(R.id.searchTitleRl);
        searchEt = view.findViewById(R.id.searchEt);
        closeIv = view.findViewById(R.id.closeIv);
        mSearchMaskLayout = view.findViewById(R.id.searchMaskView);
        mSearchResultLayout = view.findViewById(R.id.searchResultView);
        mSearchRecyclerView = view.findViewById(R.id.searchRecyclerView);

        mAllChoseBtn.setOnClickListener(this);
        mFinishBtn.setOnClickListener(this);
        mMenuBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        mAllBookBtn.setOnClickListener(this);
        mBuyedBtn.setOnClickListener(this);

        // Pull-to-refresh and every autoRefresh call land here. getBookCaseInfo ends the refresh
        // state with finishRefresh on both success and error.
        mSmartView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getBookCaseInfo();
            }
        });

        //关闭层
        mSearchMaskLayout.setOnClickListener(new View.OnClickListener() {
            // Tapping the dimmed mask outside the search box closes search, just like the close
            // button.
            @Override
            public void onClick(View v) {
                closeMaskLayout();
            }
        });
        //关闭按钮
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMaskLayout();
            }
        });
        //搜索监听
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search. Returning false for other
                // actions leaves them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keywords = searchEt.getText().toString();
                    if (TextUtils.isEmpty(keywords)) {
                        ToastUtils.show("请输入搜索内容");
                        return false;
                    }
                    // The list is normally non-null, because every load replaces a null parse with
                    // an empty list.
                    if (bookAllList == null) {
                        ToastUtils.show("没有搜到相关内容");
                        return false;
                    }
                    List<BookBean> searchResultList = new ArrayList<>();
                    for (int i = 0; i < bookAllList.size(); i++) {
                        // Matching is a case-sensitive substring test on the names of server and
                        // trial entries. Imported local documents and entries without a name are
                        // skipped. Example: keyword "Sea" matches "Deep Sea" but not "deep sea".
                        if (bookAllList.get(i).getBookName() != null && !bookAllList.get(i).isLocalBook()) {
                            if (bookAllList.get(i).getBookName().contains(keywords)) {
                                searchResultList.add(bookAllList.get(i));
                            }
                        }
                    }

                    // A new adapter is built for each search. When there are hits, the mask is
                    // swapped for the result list and true marks the action as handled.
                    if (searchResultList.size() > 0) {
                        searchAdapter = new ListBookAdapter(getActivity(), searchResultList);
                        mSearchRecyclerView.setAdapter(searchAdapter);
                        mSearchMaskLayout.setVisibility(View.GONE);
                        mSearchResultLayout.setVisibility(View.VISIBLE);
                        return true;
                    }
                    {
                        // With no hits the toast is shown and control falls through to return
                        // false, so the mask stays visible.
                        ToastUtils.show("没有搜到相关内容");
                    }

                }
                return false;
            }
        });

        //悬浮菜单窗口
        initPoPwindows();

        //注册事件
        EventBus.getDefault().register(this);

        return view;

    }

    /**
     * Runs after onCreateView, so every view exists. allBooksIn creates the all-books child before
     * the request starts, so the response can hand it the list.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //初始化页面布局
        mReplaceRl.setVisibility(View.GONE);
        // The placeholder row is hidden and the real content shown before the first load.
        mContentLl.setVisibility(View.VISIBLE);

        allBooksIn();
        getBookCaseInfo();

    }

    /**
     * Must unregister before the view is torn down; otherwise the subscriber methods could still
     * run against views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        //反注册事件
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    //事件订阅
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookCaseEvent(BookCaseEvent event) {
        // Reacts only to a book-case event whose action equals this exact long-press action
        // string. Any other action, or a null action, is ignored.
        if (event.getAction() != null && "书籍长按事件".equals(event.getAction())) {
            mAllChoseBtn.setVisibility(View.VISIBLE);
            mFinishBtn.setVisibility(View.VISIBLE);
            mSearchBtn.setVisibility(View.GONE);
            mMenuBtn.setVisibility(View.GONE);
            // Refresh is switched off and pure scroll mode on, so a pull cannot reload and replace
            // the lists while books are being selected.
            mSmartView.setEnableRefresh(false);
            mSmartView.setEnablePureScrollMode(true);

            // editState blocks tab switching in onClick until edit mode is left through the finish
            // button or deleteBookCase.
            editState = true;

            if (bookAllFragment != null) {
                bookAllFragment.setEditEnable(true);
            }
            if (bookBuyFragment != null) {
                bookBuyFragment.setEditEnable(true);
            }
        }
    }

    //事件订阅
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserRefreshEvent event) {
        // Login and logout change which user's shelf the server returns, so the shelf is reloaded.
        getBookCaseInfo();
    }

    //事件订阅
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImportBookEvent(ImportBookEvent event) {

        // An empty or null import list does nothing, so neither storage nor the shelf changes.
        List<DocBean> localDocList = event.getImportList();
        if (localDocList != null && localDocList.size() > 0) {

            //获取已有导入文档缓存列表
            String spDeBookData = SPUtils.getString(getActivity(), "sp_doc");
            // The stored list is read again first, so imports are added to what is on disk. If
            // nothing is stored, the in-memory list from an earlier load is kept and added to.
            if (!TextUtils.isEmpty(spDeBookData)) {
                docBeanList = new Gson().fromJson(spDeBookData, new TypeToken<List<DocBean>>(){}.getType());
            }
            if (docBeanList == null) {
                // With no existing list, the event's own list object becomes docBeanList, so later
                // addAll calls extend that same object.
                docBeanList = localDocList;
            } else {
                docBeanList.addAll(localDocList);
            }

            // Imports are not checked for duplicates: importing the same document twice stores it
            // twice, and each copy becomes a shelf entry with the same localBook id.
            String strJson = new Gson().toJson(docBeanList);
            SPUtils.putString(getActivity(), "sp_doc", strJson);

            getBookCaseInfo();
        }
    }

    //事件订阅
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshBookCaseEvent(RefreshBookCaseEvent event) {
        // A plain reload request from elsewhere; the event carries nothing that is read here.
        getBookCaseInfo();
    }

    /**
     * Handles the title bar and tab buttons. Menu and search need a logged-in user, select-all and
     * finish act on edit mode, and the tabs are locked while editing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu:
                // Without a user the login activity opens and the popup is not shown; the search
                // branch below follows the same rule.
                if (UserUtils.getInstance().getUser() == null) {
                    startActivity(new Intent(getActivity(), UserLoadActivity.class));
                    return;
                } else {
                    // Drops the popup menu down from the title bar.
                    popupWindow.showAsDropDown(mTopBar, 0, 0, 5);
                }
                break;
            case R.id.search:

                if (UserUtils.getInstance().getUser() == null) {
                    startActivity(new Intent(getActivity(), UserLoadActivity.class));
                    return;
                } else {
                    showMaskLayout();
                }
                break;
            case R.id.tv_all:
                // Select-all is forwarded to every child that exists, not only the visible one.
                if (bookAllFragment != null) {
                    bookAllFragment.setQuanXuanEnable();
                }
                if (bookBuyFragment != null) {
                    bookBuyFragment.setQuanXuanEnable();
                }
                break;
            case R.id.tv_finish:

                // Mirrors the edit-mode exit in deleteBookCase but deletes nothing and does not
                // refresh; it still asks HomeActivity to close its delete layout.
                mAllChoseBtn.setVisibility(View.GONE);
                mFinishBtn.setVisibility(View.GONE);
                mSearchBtn.setVisibility(View.VISIBLE);
                mMenuBtn.setVisibility(View.VISIBLE);
                editState = false;
                mSmartView.setEnableRefresh(true);
                mSmartView.setEnablePureScrollMode(false);

                if (bookAllFragment != null) {
                    bookAllFragment.setEditEnable(false);
                }
                if (bookBuyFragment != null) {
                    bookBuyFragment.setEditEnable(false);
                }

                ((HomeActivity)getActivity()).closeDeleteLayout();

                break;
            case R.id.all_books:
                // While editing, the tab cannot change. The early return leaves the fragments as
                // they are, although the tapped radio button may already show as checked.
                if (editState) {
                    ToastUtils.show("当前是编辑状态，不可切换！");
                    return;
                }
                allBooksIn();
                break;
            case R.id.buted:
                if (editState) {
                    ToastUtils.show("当前是编辑状态，不可切换！");
                    return;
                }
                buyedIn();
                break;
            default:
                break;
        }
    }
    //获取menu扩展数据布局及功能 PopupWindows
    private void initPoPwindows() {

        // The popup is built once per view creation and reused. Its text entries keep their filter
        // highlight between openings because the same view is shown each time.
        View view = View.inflate(getActivity(), R.layout.popupwindow_bookshelf,null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);

        mDianzishuBtn = (TextView) view.findViewById(R.id.tv_bookcase_dianzishu);
        mChaomeitiBtn = (TextView) view.findViewById(R.id.tv_bookcase_chaomeiti);

        view.findViewById(R.id.tv_bookcase_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Import opens only after storage permission is granted. The all-books list is
                // passed as a Serializable extra, so the runtime list and its items must be
                // serializable. The popup is dismissed right after the request, without waiting
                // for the result.
                PermissionUtils.permission("android.permission-group.STORAGE").callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        Intent intent = new Intent(getActivity(), ImportActivity.class);
                        intent.putExtra("shelfbooklist", (Serializable) bookAllList);
                        startActivity(intent);
                    }
                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // Only a permanent denial shows the toast; an ordinary denial does
                        // nothing.
                        if (!permissionsDeniedForever.isEmpty()) {
                            ToastUtils.show("无法获取SD卡权限，不能导入图书");
                        }
                    }
                }).request();
                popupWindow.dismiss();
            }
        });

        view.findViewById(R.id.tv_bookcase_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort value flips between "0" and "1", and any other value resets to "0".
                // autoRefresh then reloads, because sort is sent to the server.
                if (sort.equals("0")) {
                    sort = "1";
                } else {
                    sort = "0";
                }
                mSmartView.autoRefresh();
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.tv_bookcase_dianzishu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filtering is local: the cached lists are sent to the children again with the new
                // bookType, and no request is made. Tapping the active filter clears it to null,
                // and tapping it again selects it. Example: null, tap, this type, tap, null.
                mChaomeitiBtn.setTextColor(getResources().getColor(R.color.white));
                if ("电子书".equals(bookType)) {
                    bookType = null;
                    mDianzishuBtn.setTextColor(getResources().getColor(R.color.white));
                } else {
                    bookType = "电子书";
                    mDianzishuBtn.setTextColor(getResources().getColor(R.color.homeyes));
                }

                if (bookAllFragment != null) {
                    bookAllFragment.setBookCaseList(bookAllList, bookType);
                }
                if (bookBuyFragment != null) {
                    bookBuyFragment.setBookCaseList(bookBuyList, bookType);
                }

                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.tv_bookcase_chaomeiti).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the entry above, for the other type: the first entry's highlight
                // is reset, and bookType is either switched to this type or cleared.
                mDianzishuBtn.setTextColor(getResources().getColor(R.color.white));
                if ("超媒体".equals(bookType)) {
                    bookType = null;
                    mChaomeitiBtn.setTextColor(getResources().getColor(R.color.white));
                } else {
                    bookType = "超媒体";
                    mChaomeitiBtn.setTextColor(getResources().getColor(R.color.homeyes));
                }

                if (bookAllFragment != null) {
                    bookAllFragment.setBookCaseList(bookAllList, bookType);
                }
                if (bookBuyFragment != null) {
                    bookBuyFragment.setBookCaseList(bookBuyList, bookType);
                }

                popupWindow.dismiss();
            }
        });

    }

    //显示搜索
    private void showMaskLayout() {
        // Clears the previous keyword and hides old results each time search opens, then asks the
        // input method to show the keyboard for the focused field.
        searchEt.setText("");
        searchEt.requestFocus();
        searchTitleRl.setVisibility(View.VISIBLE);
        mSearchResultLayout.setVisibility(View.GONE);
        mSearchMaskLayout.setVisibility(View.VISIBLE);

        //显示键盘
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEt, 0);
    }
    //隐藏搜索
    private void closeMaskLayout() {
        // Hides the title, mask and results together and drops focus, so the next showMaskLayout
        // starts from a clean state.
        searchTitleRl.setVisibility(View.GONE);
        mSearchMaskLayout.setVisibility(View.GONE);
        mSearchResultLayout.setVisibility(View.GONE);
        searchEt.clearFocus();

        //隐藏键盘
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(searchEt.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //查询我的书架信息
    private void getBookCaseInfo() {

        // sort is the only request parameter; the type filter is applied locally and never sent.
        HashMap<String, Object>params = new HashMap<>();
        params.put("sort",sort);

        //获取网络api
        BookShelfApi bookShelfApi = new BookShelfApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String resultStr) {
                LogUtils.printHttpLog("查看书架信息", resultStr);
                // The response replaces bookAllList. A null parse, which Gson returns for an empty
                // body, falls back to an empty list so the merges below can add to it.
                bookAllList = new Gson().fromJson(resultStr,new TypeToken<List<BookBean>>(){}.getType());
                if (bookAllList == null) {
                    bookAllList = new ArrayList<>();
                }

                //新增试读缓存列表
                List<BookBean> newTryList = new ArrayList<>();
                //获取已有试读缓存列表
                String spTryBookData = SPUtils.getString(getActivity(), "sp_try");
                if (!TextUtils.isEmpty(spTryBookData)) {
                    List<BookBean> localSPBookBeanList = new Gson().fromJson(spTryBookData, new TypeToken<List<BookBean>>(){}.getType());
                    if (localSPBookBeanList != null && localSPBookBeanList.size() > 0) {
                        // Trial entries whose id is already on the server shelf are skipped; the
                        // rest are added after the server books. Example: server ids [1,2] and
                        // cached trial ids [2,3] give [1,2,3].
                        for (int i = 0; i < localSPBookBeanList.size(); i++) {
                            boolean isHasBook = false;
                            BookBean bookBean = localSPBookBeanList.get(i);
                            String bookId = bookBean.getBookId();
                            for (int j = 0; j < bookAllList.size(); j++) {
                                if (bookId.equals(bookAllList.get(j).getBookId())) {
                                    isHasBook = true;
                                    break;
                                }
                            }
                            if (!isHasBook) {
                                newTryList.add(localSPBookBeanList.get(i));
                            }
                        }
                    }
                }
                if (newTryList.size() > 0) {
                    bookAllList.addAll(newTryList);
                }

                //获取已有导入文档缓存列表
                String spDeBookData = SPUtils.getString(getActivity(), "sp_doc");
                if (!TextUtils.isEmpty(spDeBookData)) {
                    // docBeanList is reloaded from storage only when something is stored;
                    // otherwise the earlier in-memory list is reused.
                    docBeanList = new Gson().fromJson(spDeBookData, new TypeToken<List<DocBean>>(){}.getType());
                }
                if (docBeanList != null && docBeanList.size() > 0) {
                    for (DocBean docBean : docBeanList) {
                        BookBean bookBean = new BookBean();
                        // Each imported document becomes a built-up entry whose id is "localBook"
                        // plus its name. The format comes from the path ending: a.pdf gives "1",
                        // b.epub gives "2", c.dbz gives "3", and any other ending leaves it unset.
                        bookBean.setBookId("localBook" + docBean.getName());
                        bookBean.setLocalBook(true);
                        bookBean.setBookName(docBean.getName());
                        bookBean.setLocalPath(docBean.getPath());
                        //设置图书格式
                        if (!TextUtils.isEmpty(docBean.getPath())) {
                            if (docBean.getPath().endsWith("dbz")) {
                                bookBean.seteBookFormat("3");
                            } else if (docBean.getPath().endsWith("pdf")) {
                                bookBean.seteBookFormat("1");
                            } else if (docBean.getPath().endsWith("epub")) {
                                bookBean.seteBookFormat("2");
                            }
                        }
                        bookAllList.add(bookBean);
                    }
                }


                // Parsed again from the same response into a separate list, so the bought list
                // shares no list object with the all-books list.
                bookBuyList = new Gson().fromJson(resultStr,new TypeToken<List<BookBean>>(){}.getType());
                // Each existing child gets its list together with the current filter. A child
                // created later receives data only from the next load.
                if (bookAllFragment != null) {
                    bookAllFragment.setBookCaseList(bookAllList, bookType);
                }
                if (bookBuyFragment != null) {
                    bookBuyFragment.setBookCaseList(bookBuyList, bookType);
                }
                // Ends the refresh state as successful once both children have been updated.
                mSmartView.finishRefresh();
            }
            @Override
            public void onError(Throwable e) {
                mSmartView.finishRefresh(false);//传入false表示刷新失败
            }
        }, (RxAppCompatActivity) getActivity(), params);
        //执行请求
        HttpManager.getInstance().doHttpDeal(bookShelfApi);
    }

    //全部书架
    public void allBooksIn(){

        // Highlights and checks this tab, hides every existing child, then adds the target
        // fragment on first use or shows it. commitAllowingStateLoss lets the switch go through
        // even after state was saved.
        mAllBookBtn.setTextColor(getResources().getColor(R.color.homeyes));
        mBuyedBtn.setTextColor(getResources().getColor(R.color.homenot));
        mAllBookBtn.setChecked(true);
        mBuyedBtn.setChecked(false);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);

        // The child is created once and kept; later switches only show or hide it, so its list
        // survives tab changes.
        if (bookAllFragment == null) {
            bookAllFragment = new BookAllFragment();
            fragmentTransaction.add(R.id.fragment_container, bookAllFragment);
        } else {
            fragmentTransaction.show(bookAllFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }
    //我已购买的书架
    public void buyedIn(){

        // Same steps as allBooksIn for the bought tab.
        mBuyedBtn.setTextColor(getResources().getColor(R.color.homeyes));
        mAllBookBtn.setTextColor(getResources().getColor(R.color.homenot));
        mAllBookBtn.setChecked(false);
        mBuyedBtn.setChecked(true);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);

        if (bookBuyFragment == null) {
            bookBuyFragment = new BookBuyFragment();
            fragmentTransaction.add(R.id.fragment_container, bookBuyFragment);
        } else {
            fragmentTransaction.show(bookBuyFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }
    // 隐藏所有Fragment
    private void hideFragments(FragmentTransaction transaction) {
        // Hides whichever children already exist in the same transaction, so only the fragment
        // shown or added afterwards stays visible.
        if (bookAllFragment != null) transaction.hide(bookAllFragment);
        if (bookBuyFragment != null) transaction.hide(bookBuyFragment);
    }

}
