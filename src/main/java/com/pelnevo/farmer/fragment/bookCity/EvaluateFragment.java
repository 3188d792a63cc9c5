/*
 * Shows a book's comments as a paged list with a placeholder when empty, loading 10 comments per
 * page through CommentListApi and HttpManager. A caller may seed the list and book id with
 * setRealListAndBookId; otherwise onActivityCreated fetches page 0. Pulling up for more calls
 * onLoadMore, which asks for the page after pageNo. Responses replace the list for page 0 or
 * append to it otherwise, and pageNo advances only when a page returns comments.
 */
package com.pelnevo.farmer.fragment.bookCity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.adapter.bookCity.BookEvaluateAdapter;
import com.pelnevo.farmer.api.bookCity.CommentListApi;
import com.pelnevo.farmer.bean.CommentBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EvaluateFragment extends Fragment implements OnLoadMoreListener {

    private RelativeLayout replaceRl;
    private RecyclerView recycler;

    /**
     * Held by reference: a list passed to setRealListAndBookId is this list, so later loads clear
     * and append to the caller's list.
     */
    private List<CommentBean> realList = new ArrayList<>();
    private BookEvaluateAdapter adapter;

    private String mBookId;

    private SmartRefreshLayout refresh;

    /**
     * Index of the last page that returned comments; the next load-more requests pageNo + 1.
     */
    private int pageNo = 0;

    private boolean isInitView  = false;

    /**
     * Treats the supplied list as page 0, so the next load-more asks for page 1. A view that
     * already exists shows it at once.
     */
    public void setRealListAndBookId(List<CommentBean> realList, String bookId) {
        this.realList = realList == null ? new ArrayList<CommentBean>() : realList;
        this.pageNo = 0;
        this.mBookId = bookId;
        if (null != adapter) {
            adapter.setRealList(this.realList);
            adapter.notifyDataSetChanged();
        }
        if (isInitView) {
            replaceRl.setVisibility(this.realList.size() > 0 ? View.GONE : View.VISIBLE);
            recycler.setVisibility(this.realList.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Created once per fragment rather than per view, so setRealListAndBookId can update it
        // before any view exists and it survives view recreation.
        adapter = new BookEvaluateAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View view = inflater.inflate(R.layout.fm_book_evaluate, container, false);
        refresh = view.findViewById(R.id.refreshView);
        replaceRl = view.findViewById(R.id.replaceRl);
        recycler = view.findViewById(R.id.recyclerView);

        recycler.setAdapter(adapter);
        refresh.setOnLoadMoreListener(this);

        isInitView = true;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // A seeded list is shown directly; only an empty or missing list triggers a fetch of page
        // 0, with the placeholder visible until results arrive.
        if (realList != null && realList.size() != 0) {
            replaceRl.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
            adapter.setRealList(realList);
            adapter.notifyDataSetChanged();
        } else {
            replaceRl.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
            comment(0);
        }
    }

    @Override
    public void onDestroyView() {
        isInitView = false;
        super.onDestroyView();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // With nothing loaded yet, load-more restarts from page 0 instead of asking for page 1.
        if (null == realList || realList.size() == 0) {
            comment(0);
        }else {
            comment(pageNo+1);
        }
    }

    public void comment(final int page){
        // Without a book id no request is made and the load-more spinner is ended as failed.
        if(null==mBookId){refresh.finishLoadMore(false);return;}
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", mBookId);
        map.put("page", page + "");
        // Paging values are sent as strings, with a fixed page size of 10.
        map.put("length", "10");
        CommentListApi api = new CommentListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("评论列表", s);
                List<CommentBean> tempList = new Gson().fromJson(s, new TypeToken<List<CommentBean>>() { }.getType());
                if (tempList != null && tempList.size() > 0) {
                    // Page 0 replaces whatever is in the list; any other page appends to it.
                    if (page == 0) {
                        realList.clear();
                        realList.addAll(tempList);
                    } else {
                        realList.addAll(tempList);
                    }
                    // Reached only for a non-empty result: with pageNo 2, a request for page 3
                    // that returns nothing leaves pageNo at 2, so the next load-more asks for page
                    // 3 again.
                    pageNo = page;
                    adapter.setRealList(realList);
                    adapter.notifyDataSetChanged();
                }

                // The response can arrive after onDestroyView, so view visibility and the refresh
                // layout are touched only while the view exists.
                if (isInitView) {
                    if (realList.size() > 0) {
                        replaceRl.setVisibility(View.GONE);
                        recycler.setVisibility(View.VISIBLE);
                    } else {
                        replaceRl.setVisibility(View.VISIBLE);
                        recycler.setVisibility(View.GONE);
                    }
                    refresh.finishLoadMore();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (isInitView) {
                    refresh.finishLoadMore(false);
                }
            }
        },(RxAppCompatActivity)getActivity(),map);
        HttpManager.getInstance().doHttpDeal(api);
    }
}
