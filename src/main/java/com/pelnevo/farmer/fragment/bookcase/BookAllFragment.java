/*
 * Shows the shelf's books in a three-column grid, filtered by a type string: null keeps every
 * book, "超媒体" keeps only those whose eBookFormat is "3", and any other value keeps the rest. The
 * first fill happens in onCreateView, which pulls the list and type from the parent
 * BookShelfFragment. Later fills arrive through setBookCaseList. Both rebuild bookCaseList and
 * switch between the grid and the placeholder. Edit and select-all calls are forwarded to the
 * adapter, and getDeleteIds reads the selection flags back from the filtered list.
 */
package com.pelnevo.farmer.fragment.bookcase;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.adapter.bookCase.BookCaseAdapter;
import com.pelnevo.farmer.bean.BookBean;

import java.util.ArrayList;
import java.util.List;

public class BookAllFragment extends Fragment {

    /**
     * Ignored until onCreate has built the adapter.
     */
    public void setEditEnable(boolean isEdit) {
        if (bookCaseAdapter != null) {
            bookCaseAdapter.setEditEnable(isEdit);
        }
    }

    public void setQuanXuanEnable() {
        if (bookCaseAdapter != null) {
            bookCaseAdapter.setQuanXuanEnable();
        }
    }

    /**
     * Walks only the filtered list, so books hidden by the current type filter are never returned;
     * the result is empty when nothing is selected.
     */
    public List<String> getDeleteIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < bookCaseList.size(); i++) {
            if (bookCaseList.get(i).getSelected()) {
                ids.add(bookCaseList.get(i).getBookId());
            }
        }
        return ids;
    }

    public void setBookCaseList(List<BookBean> bookAllList, String bookType) {
        //接收书籍集合数据
        if (bookAllList == null) {
            // A null list leaves whatever is currently shown in place.
            return;
        }
        bookCaseList.clear();
        // Example: formats "3", "1" and null with type "超媒体" keep only the first; with any other
        // non-null type they keep the second and third, because "3".equals(null) is false.
        for (int i = 0; i < bookAllList.size(); i++) {
            if (bookType == null) {
                bookCaseList.add(bookAllList.get(i));
            } else if (bookType.equals("超媒体")) {
                //根据bookType 来筛选 只显示带有超媒体属性的书
                if ("3".equals(bookAllList.get(i).geteBookFormat())) {
                    bookCaseList.add(bookAllList.get(i));
                }
            } else {
                //不是带有超媒体属性的书
                if (!"3".equals(bookAllList.get(i).geteBookFormat())) {
                    bookCaseList.add(bookAllList.get(i));
                }
            }
        }
        // The adapter only receives the list when it is non-empty; the empty case just swaps in
        // the placeholder.
        if (bookCaseList == null || bookCaseList.size() == 0) {
            mReplaceRl.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            mReplaceRl.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            bookCaseAdapter.setBookList(bookCaseList);
            bookCaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Filtered subset of the incoming books; the adapter is handed this same list object.
     */
    private List<BookBean> bookCaseList = new ArrayList<>();
    private RecyclerView recyclerView;
    private BookCaseAdapter bookCaseAdapter;
    private RelativeLayout mReplaceRl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so the edit and select-all setters have an adapter to forward to
        // even before the view exists.
        bookCaseAdapter = new BookCaseAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookcase, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        mReplaceRl = view.findViewById(R.id.replaceRl);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(bookCaseAdapter);
        //初始化显示
        List<BookBean> bookAllList = ((BookShelfFragment) getParentFragment()).getBookAllList();
        String typeString = ((BookShelfFragment) getParentFragment()).getBookType();
        if (bookAllList != null) {
            bookCaseList.clear();
            for (int i = 0; i < bookAllList.size(); i++) {
                if (typeString == null) {
                    bookCaseList.add(bookAllList.get(i));
                } else if (typeString.equals("超媒体")) {
                    //根据typeString 来筛选 只显示带有超媒体属性的书
                    if ("3".equals(bookAllList.get(i).geteBookFormat())) {
                        bookCaseList.add(bookAllList.get(i));
                    }
                } else {
                    //不是带有超媒体属性的书
                    if (!"3".equals(bookAllList.get(i).geteBookFormat())) {
                        bookCaseList.add(bookAllList.get(i));
                    }
                }
            }
        }
        if (bookCaseList == null || bookCaseList.size() == 0) {
            mReplaceRl.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            mReplaceRl.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            bookCaseAdapter.setBookList(bookCaseList);
            bookCaseAdapter.notifyDataSetChanged();
        }
        return view;
    }
}
