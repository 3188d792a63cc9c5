/*
 * Shows the user's shelf of books, which switches between a reading mode and an edit mode. In
 * reading mode a tap on a local file opens it by its extension: PDFs in ReaderPdfViewActivity,
 * EPUBs in FBReader and .dbz files in DBPlayerTest. A tap on an online book opens its detail
 * screen, and a long press bounces the cell and then posts a BookCaseEvent on EventBus. In edit
 * mode the state icon shows and a tap toggles the selected flag on each BookBean, so the selection
 * lives on the list's own objects. onBindViewHolder attaches new listeners on every bind, so a
 * mode change only takes effect after notifyDataSetChanged.
 */
package com.pelnevo.farmer.adapter.bookCase;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.DetailBookActivity;
import com.pelnevo.farmer.activity.bookCity.ReaderPdfViewActivity;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.event.BookCaseEvent;
import com.pelnevo.farmer.utils.FileUtils;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.elmelix.hypermedia.dreambookplayer.DBPlayerTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.greenrobot.eventbus.EventBus;

public class BookCaseAdapter extends RecyclerView.Adapter<BookCaseAdapter.MyViewHolder> {
    private Context context;
    private List<BookBean> bookList;
    /**
     * Decides which listeners onBindViewHolder attaches and whether the selection icon shows; it
     * is changed through setEditEnable, which rebinds every row.
     */
    private boolean editEnable;//是否处于编辑状态(选择按钮可见)


    public BookCaseAdapter(Context context) {
        this.context = context;
        bookList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself rather than a copy, and does not call notifyDataSetChanged;
     * selection flags set later land on the caller's BookBean objects.
     */
    public void setBookList(List<BookBean> bookList) {
        this.bookList = bookList;
    }

    /**
     * 设置是否处于编辑状态
     *
     * @param editEnable
     */
    public void setEditEnable(boolean editEnable) {
        // Entering or leaving edit mode always starts from an empty selection, and the
        // notifyDataSetChanged at the end rebinds every visible row so that listeners and icon
        // visibility match the new mode.
        this.editEnable = editEnable;
        //选择按钮可见时，默认为不选择，所以将所有条目的选中状态设置为false
        for (int i = 0; i < bookList.size(); i++) {

            bookList.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * 设置全选
     */
    public void setQuanXuanEnable() {
        //点击进入编辑模式时，isSelect属性都为false，但是为了以防万一，还是做了检测
        int selectedCount = 0;
        for (int i = 0; i < bookList.size(); i++) {
            if (bookList.get(i).getSelected()) {
                selectedCount++;
            }
        }
        // Acts as a toggle: when every book is already selected all are cleared, otherwise all are
        // selected. For example, 2 of 3 selected leads to all 3 selected, and an empty list counts
        // as fully selected, so only the clearing loop runs, over nothing.
        if (selectedCount == bookList.size()) { //已全选
            for (int i = 0; i < bookList.size(); i++) {
                bookList.get(i).setSelected(false);
            }
        } else {
            for (int i = 0; i < bookList.size(); i++) {
                bookList.get(i).setSelected(true);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_book_case, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.heavyBookName.setText(bookList.get(position).getBookName());
        // Local books have no remote cover, so a bundled placeholder image is loaded in place of a
        // URL.
        if(bookList.get(position).isLocalBook()){
            Glide.with(context).load(R.mipmap.no_book).into(holder.heavyBookIcon);
        }else {
            GlideUtils.loadBookPic(context, bookList.get(position).getIconUrl(), holder.heavyBookIcon);
        }

        // The icon is set on every bind, visible or not, because a recycled holder still shows the
        // previous row's image.
        if (bookList.get(position).getSelected()) {
            holder.mStateIv.setImageResource(R.mipmap.selectoryes);
        } else {
            holder.mStateIv.setImageResource(R.mipmap.selectorno);
        }

        //根据是否处于编辑状态，设置相应点击事件
        if (editEnable) {
            holder.mStateIv.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changes the icon directly instead of calling notifyDataSetChanged, so only
                    // this row redraws; the flag on the BookBean is what later binds read.
                    if (bookList.get(position).getSelected()) {
                        holder.mStateIv.setImageResource(R.mipmap.selectorno);
                        bookList.get(position).setSelected(false);
                    } else {
                        holder.mStateIv.setImageResource(R.mipmap.selectoryes);
                        bookList.get(position).setSelected(true);
                    }
                }
            });
            // Removes a long-press listener left from reading mode on a recycled holder, so a long
            // press in edit mode does nothing.
            holder.itemView.setOnLongClickListener(null);
        } else {
            holder.mStateIv.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A local book opens straight from its stored path; any other book goes to
                    // DetailBookActivity with its id under the "bookid" extra.
                    if(bookList.get(position).isLocalBook()){
                        openBook(bookList.get(position).getLocalPath());
                    }else {
                        Intent i = new Intent(context, DetailBookActivity.class);
                        i.putExtra("bookid", bookList.get(position).getBookId());
                        context.startActivity(i);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    zoom(holder.itemView);
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return bookList == null ? 0 : bookList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView heavyBookIcon;
        private TextView heavyBookName;
        private ImageView mStateIv;

        public MyViewHolder(View itemView) {
            super(itemView);
            heavyBookIcon = (ImageView) itemView.findViewById(R.id.homeBook);
            heavyBookName = (TextView) itemView.findViewById(R.id.bookName);
            mStateIv = (ImageView) itemView.findViewById(R.id.iv_state);
        }
    }

    /**
     * Pulses the cell to 112% and back over 600 ms. The event is posted after the same 600 ms, so
     * it fires once the bounce ends, and it is posted even when the view is null.
     */
    private void zoom(View view) {
        if (view != null) {
            AnimatorSet animSet = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.12f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.12f, 1f);
            animSet.playTogether(scaleX, scaleY);
            animSet.setDuration(600);
            animSet.start();
        }
        // new Handler() binds to the calling thread's looper, which here is the UI thread, because
        // this runs from a long-click listener.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new BookCaseEvent("书籍长按事件"));
            }
        }, 600);
    }

    /**
     * //1、先判断文件存在不存在内存卡中-》2、若存在直接打开 ， 若不存在-》提示
     *
     * @param localpath
     */
    private void openBook(String localpath) {
        // A null or empty path shows a toast and returns before the file-existence check.
        if (TextUtils.isEmpty(localpath)) {
            ToastUtils.show("Can Not Find Path!");
            return;
        }
        if (FileUtils.checkFileIsExists(localpath)) {
            goShiDu(localpath);
        } else {
            ToastUtils.show("文件不存在");
        }
    }

    private void goShiDu(final String localpath) {
        // Dispatch uses endsWith, which is case-sensitive, so "book.PDF" falls through to the
        // unsupported-format toast.
        if (localpath.endsWith(".pdf")) {
            Intent intent = new Intent(context, ReaderPdfViewActivity.class);
            intent.putExtra("pdfPath", localpath);
            intent.putExtra("formLocal", true);
            context.startActivity(intent);
        } else if (localpath.endsWith(".epub")) {
            beginOpenEpubFile(localpath);
        } else if (localpath.endsWith(".dbz")) {
            Intent intent = new Intent(context, DBPlayerTest.class);
            intent.putExtra("content_root_path", localpath);
            context.startActivity(intent);
        } else {
            ToastUtils.show("不支持的格式");
        }
    }

    private void beginOpenEpubFile(String path) {
        File file = new File(path);
        if ((!file.exists())) {
            ToastUtils.show("无效的 epub 文件");
            return;
        }

        LogUtils.printDebugLog("path的hashCode=" + path.hashCode());
        // "0" is the user id sent to FBReader when UserUtils holds no user.
        String userId = "0";
        if (UserUtils.getInstance().getUser() != null) {
            userId = UserUtils.getInstance().getUser().getUserId() + "";
        }
        // book id is derived from the path hash
        int bookid = Math.abs(path.hashCode());
        // Example: a path whose hashCode is -1500000000 gives abs 1500000000 and the id string
        // "500000000", while a hash of 42 gives "-999999958". The same path always maps to the
        // same id string.
        FBReader.openBookActivity(context, path, userId, String.valueOf(bookid - 1000000000), "");
    }

}
