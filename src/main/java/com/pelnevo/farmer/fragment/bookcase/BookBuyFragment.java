/*
 * Shows a three-column grid of the shelf books whose owendType is "1", further narrowed by the
 * type string in the same way as the all-books tab: null keeps them all, "超媒体" keeps eBookFormat
 * "3", and anything else keeps the rest. The initial fill comes from the parent
 * BookShelfFragment's getBookBuyList in onCreateView, and later fills come from setBookCaseList.
 * Both rebuild bookCaseList and toggle between the grid and the placeholder. The adapter handles
 * edit mode and select-all, and getDeleteIds collects the ids of flagged rows from the filtered
 * list.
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

/**
 * Item只显示已购   不显示所有书籍  不显示书城添加
 */
public class BookBuyFragment extends Fragment {

    /**
     * Does nothing until onCreate has created the adapter.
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
     * Only rows that passed both the ownership and the type filter are checked, so books left out
     * of the grid never contribute ids.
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

    public void setBookCaseList(List<BookBean> bookBuyList, String bookType) {
        //接收书籍集合数据
        if (bookBuyList == null) {
            // A null list leaves the grid as it was.
            return;
        }
        bookCaseList.clear();
        for (int i = 0; i < bookBuyList.size(); i++) {
           // A null owendType is tested before equals is called, so such books are skipped.
           // Example: owendType "1" with format "3" under type "超媒体" is kept, while owendType "2"
           // is dropped whatever its format.
           if(bookBuyList.get(i).getOwendType()!=null && bookBuyList.get(i).getOwendType().equals("1")) {
               if (bookType == null) {
                   bookCaseList.add(bookBuyList.get(i));
               } else if (bookType.equals("超媒体")) {
                   //根据bookType 来筛选 只显示带有超媒体属性的书
                   if ("3".equals(bookBuyList.get(i).geteBookFormat())) {
                       bookCaseList.add(bookBuyList.get(i));
                   }
               } else {
                   //不是带有超媒体属性的书
                   if (!"3".equals(bookBuyList.get(i).geteBookFormat())) {
                       bookCaseList.add(bookBuyList.get(i));
                   }
               }
           }
        }
        // An empty result only shows the placeholder; the adapter is not given the list in that
        // case.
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
     * Rows that passed the ownership and type filters; this same list object is handed to the
     * adapter.
     */
    private List<BookBean> bookCaseList = new ArrayList<>();
    private RecyclerView recyclerView;
    private BookCaseAdapter bookCaseAdapter;
    private RelativeLayout mReplaceRl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before any view exists so the edit and select-all setters have something to forward
        // to.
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
        List<BookBean> bookBuyList = ((BookShelfFragment) getParentFragment()).getBookBuyList();
        String typeString = ((BookShelfFragment) getParentFragment()).getBookType();
        if (bookBuyList != null) {
            bookCaseList.clear();
            for (int i = 0; i < bookBuyList.size(); i++) {
                if(bookBuyList.get(i).getOwendType()!=null && bookBuyList.get(i).getOwendType().equals("1")) {
                    if (typeString == null) {
                        bookCaseList.add(bookBuyList.get(i));
                    } else if (typeString.equals("超媒体")) {
                        //根据typeString 来筛选 只显示带有超媒体属性的书
                        if ("3".equals(bookBuyList.get(i).geteBookFormat())) {
                            bookCaseList.add(bookBuyList.get(i));
                        }
                    } else {
                        //不是带有超媒体属性的书
                        if (!"3".equals(bookBuyList.get(i).geteBookFormat())) {
                            bookCaseList.add(bookBuyList.get(i));
                        }
                    }
                }
            }
        }
        // Same grid-or-placeholder switch as setBookCaseList, run once each time the view is
        // created.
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
