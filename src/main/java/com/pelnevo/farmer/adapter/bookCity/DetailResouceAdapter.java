/*
 * Lists a book's attached resources in a RecyclerView and routes each tap by resource type. Audio
 * and video open a media player screen, images open a photo viewer, and PDF resources go through
 * BookDownManager, which either starts a download or, once it has finished, opens the local file
 * in the PDF reader. When a tap finds a PDF already downloading, a Timer polls the download record
 * every 500 ms and posts onto mHandler, which shows and updates the single progress dialog built
 * in the constructor. The click handler, the polling task and the dialog buttons share mTimer,
 * mPeiTaoReadTask, downloadId and currentBookName. onDestory stops the polling and clears queued
 * posts.
 */
package com.pelnevo.farmer.adapter.bookCity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valvidex.glorydemo.MusicAndVideoActivity;
import com.liulishuo.filedownloader.FileDownloader;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.PhotoViewActivity;
import com.pelnevo.farmer.activity.bookCity.ReaderPdfViewActivity;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.ResourceBean;
import com.pelnevo.farmer.http.download.BookDownModel;
import com.pelnevo.farmer.http.download.DownState;
import com.pelnevo.farmer.utils.BookDownManager;
import com.pelnevo.farmer.utils.DataCleanManager;
import com.pelnevo.farmer.utils.FileUtils;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DetailResouceAdapter extends RecyclerView.Adapter<DetailResouceAdapter.ViewHolder> {
    private Context context;
    private List<ResourceBean> data;

    /**
     * Cover passed to the media screen as the "mp3cover" extra, only for items whose type is
     * exactly "mp3"; it stays null if setMp3Corver is never called.
     */
    private String mp3Corver;

    /**
     * The dialog is built once here and reused for every download this adapter polls.
     */
    public DetailResouceAdapter(Context context) {
        this.context = context;
        initDialog();
    }

    /**
     * Only swaps the list reference; nothing here calls notifyDataSetChanged, and a null list
     * gives a count of zero.
     */
    public void setRealList(List<ResourceBean> lists) {
        this.data = lists;
    }

    public void setMp3Corver(String mp3Corver) {
        this.mp3Corver = mp3Corver;
    }

    private MaterialDialog mDialog;
    private TimerTask mPeiTaoReadTask;
    private Timer mTimer;
    /**
     * Id of the download being polled, set by PeiTaoReadProgressTask whenever it sees a running
     * download and read by the dialog's positive button to pause it.
     */
    private Integer downloadId;
    /**
     * Builds a non-cancelable dialog with a determinate progress bar (initial max 100) that the
     * polling task rescales to the file's byte total. Both buttons cancel the polling task and
     * timer; only the positive button also pauses the download through FileDownloader, while the
     * negative one leaves the download running and just stops watching it.
     */
    private void initDialog(){
        mDialog = new MaterialDialog.Builder(context)
                .contentGravity(GravityEnum.CENTER)
                .cancelable(false)
                .positiveText("停止下载")
                .negativeText("后台下载")
                .onPositive(new MaterialDialog.SingleButtonCallback(){
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // downloadId is set before this can fire, because the polling task assigns
                        // it in the same posted runnable that shows the dialog.
                        FileDownloader.getImpl().pause(downloadId);
                        if (mPeiTaoReadTask != null) {
                            mPeiTaoReadTask.cancel();
                            mPeiTaoReadTask = null;
                        }
                        if (mTimer != null) {
                            // The timer is purged, cancelled and released, so the next tap on a
                            // downloading PDF creates a fresh one.
                            mTimer.purge();
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (mPeiTaoReadTask != null) {
                            mPeiTaoReadTask.cancel();
                            mPeiTaoReadTask = null;
                        }
                        if (mTimer != null) {
                            mTimer.purge();
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                })
                .progress(false,100,true)
                .build();
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_book_resource_recycler, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // position is captured final for the click listener below, so the listener reads data at
        // the index bound here.
        holder.name.setText(data.get(position).getResourcename());
        // Icons match exact type strings; any other value, including null, falls back to the
        // picture icon because equals is called on the literal.
        if("pdf".equals(data.get(position).getResourcetype())){
            holder.icon.setImageResource(R.mipmap.ic_resource_pdf);
        }else if("mp4".equals(data.get(position).getResourcetype())){
            holder.icon.setImageResource(R.mipmap.ic_resource_video);
        }else if("mp3".equals(data.get(position).getResourcetype())){
            holder.icon.setImageResource(R.mipmap.ic_resource_music);
        }else {
            holder.icon.setImageResource(R.mipmap.ic_resource_pic);
        }

        // previewed 0 marks a locked item: it gets the paid style here, and the click handler only
        // shows a toast for it.
        if (data.get(position).getPreviewed() == 0) {
            holder.watch.setBackgroundResource(R.drawable.new_shape_watch_paid);
            holder.watch.setTextColor(context.getResources().getColor(R.color.homenot));
        } else {
            holder.watch.setBackgroundResource(R.drawable.new_shape_watch_free);
            holder.watch.setTextColor(context.getResources().getColor(R.color.homeyes));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.get(position).getPreviewed() == 0) {
                    ToastUtils.show("请购买后查看");
                } else {
                    // Any type containing "mp" (both "mp3" and "mp4") goes to the media screen;
                    // the PDF check comes only after this, and every remaining type is treated as
                    // an image.
                    if (data.get(position).getResourcetype().contains("mp")){
                        //音频和视频
                        Intent mediaIntent=new Intent(context, MusicAndVideoActivity.class);
                        mediaIntent.putExtra("url",data.get(position).getResourceurl());
                        mediaIntent.putExtra("title",data.get(position).getResourcename());
                        mediaIntent.putExtra("cover","");
                        if (data.get(position).getResourcetype().equals("mp3")){
                            mediaIntent.putExtra("mp3cover",mp3Corver);
                        }
                        // The cast on the next line requires the adapter's context to be a
                        // BaseActivity; any other context type throws ClassCastException.
                        context.startActivity(mediaIntent);
                        ((BaseActivity)context).overridePendingTransition(R.anim.pelnevo_page_from_bottom, R.anim.pelnevo_page_stay);
                    }else if(data.get(position).getResourcetype().endsWith("pdf")){
                        //PDF
                        String bookId = data.get(position).getSeqid()+"";
                        // currentBookName is shared with the polling task, which looks the record
                        // up by this name, so tapping another PDF changes which record is polled.
                        currentBookName = data.get(position).getResourcename();
                        String bookUrl = data.get(position).getResourceurl();
                        // Download records are keyed by user id ("0" when no user is signed in),
                        // book name and the resource category string; null means no record exists
                        // yet.
                        BookDownModel bookPeiTao = BookDownManager.getBookDownDB(UserUtils.getInstance().getUser() == null ? "0" : UserUtils.getInstance().getUser().getUserId() + "", currentBookName, "配套资源");
                        // A missing record, START, STOP, PAUSE and ERROR all lead to the same
                        // downLoad call with the same arguments; only FINISH and DOWN behave
                        // differently.
                        if (bookPeiTao == null || bookPeiTao.getState() == DownState.START) {
                            /**
                             * 下载
                             */
                            BookDownManager.downLoad(context, bookPeiTao, bookId, currentBookName, "配套资源", bookUrl, "1");
                        } else if (bookPeiTao.getState() == DownState.STOP || bookPeiTao.getState() == DownState.PAUSE) {
                            //停止下载、暂停下载
                            BookDownManager.downLoad(context, bookPeiTao, bookId, currentBookName, "配套资源", bookUrl, "1");
                        } else if (bookPeiTao.getState() == DownState.ERROR) {
                            //下载失败
                            BookDownManager.downLoad(context, bookPeiTao, bookId, currentBookName, "配套资源", bookUrl, "1");
                        } else if (bookPeiTao.getState() == DownState.FINISH) {
                            //下载完成
                            if (bookPeiTao.getBookPath().endsWith(".pdf") || bookPeiTao.getBookPath().endsWith(".epub")) {
                                //阅读
                                String path = bookPeiTao.getBookPath() + ".enc";
                                // For .pdf and .epub records the file checked and opened is the
                                // stored path plus ".enc"; for example, a stored "a.pdf" is looked
                                // up as "a.pdf.enc".
                                if (FileUtils.checkFileIsExists(path)) {
                                    openBook(path, bookPeiTao.getBookId(), bookPeiTao.getBookPath(), bookPeiTao.getBookType());
                                } else {
                                    //文件丢失，重新下载
                                    bookPeiTao.setState(DownState.ERROR);
                                    // The record is set to ERROR first, so the model handed to
                                    // downLoad carries the error state instead of FINISH.
                                    BookDownManager.downLoad(context, bookPeiTao, bookId, currentBookName, "配套资源", bookUrl, "1");
                                }
                            } else if (bookPeiTao.getBookPath().endsWith(".dbz")) {
                                //直接阅读
                                if (FileUtils.checkFileIsExists(bookPeiTao.getBookPath())) {
                                    // .dbz files are checked and passed using the stored path
                                    // itself, with no suffix.
                                    openBook(bookPeiTao.getBookPath(), bookPeiTao.getBookId(), bookPeiTao.getBookPath(), bookPeiTao.getBookType());
                                } else {
                                    //文件丢失，重新下载
                                    bookPeiTao.setState(DownState.ERROR);
                                    BookDownManager.downLoad(context, bookPeiTao, bookId, currentBookName, "配套资源", bookUrl, "1");
                                }
                            }
                        } else if (bookPeiTao.getState() == DownState.DOWN) {
                            //正在下载
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            // The earlier timer is cancelled just above, so at most one polling
                            // timer runs; the new task first runs after 100 ms, then every 500 ms.
                            mTimer = new Timer();
                            mPeiTaoReadTask = new PeiTaoReadProgressTask();
                            mTimer.schedule(mPeiTaoReadTask, 100, 500);
                        }
                    }else {
                        //图片
                        Intent intent=new Intent(context, PhotoViewActivity.class);
                        intent.putExtra("url",data.get(position).getResourceurl());
                        context.startActivity(intent);
                        ((BaseActivity)context).overridePendingTransition(R.anim.pelnevo_page_from_bottom, R.anim.pelnevo_page_stay);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    /**
     * 打开书籍
     */
    private void openBook(String bookPath, String bookId, String originPath, String bookType) {
        // Only an originPath ending in ".pdf" starts the reader, and it receives bookPath, which
        // may carry the ".enc" suffix, as "pdfPath"; other endings such as .epub or .dbz start
        // nothing here.
        if (originPath.endsWith(".pdf")) {
            Intent intent = new Intent(context, ReaderPdfViewActivity.class);
            intent.putExtra("pdfPath", bookPath);
            intent.putExtra("type", "配套资源");
            intent.putExtra("bookType", bookType);
            context.startActivity(intent);
            ((BaseActivity) context).overridePendingTransition(R.anim.pelnevo_page_from_bottom, R.anim.pelnevo_page_stay);
        }
    }

    /**
     * Name of the last PDF tapped, read by the polling task to find its download record.
     */
    private String currentBookName = "";
    /**
     * Bound to the thread that created the adapter; the timer thread posts through it so that
     * dialog updates run on that thread.
     */
    private Handler mHandler=new Handler();
    /**
     * 获取配套文件下载进度
     */
    private class PeiTaoReadProgressTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BookDownModel bookDown = BookDownManager.getBookDownDB(UserUtils.getInstance().getUser() == null ? "0" : UserUtils.getInstance().getUser().getUserId() + "", currentBookName, "配套资源");
                    if (bookDown.getState() == DownState.DOWN) {
                        if (mDialog != null && !mDialog.isShowing()) {
                            mDialog.show();
                        }
                        // Progress is shown in raw bytes, with the total as max and startBytes as
                        // value; 1,048,576 of 4,194,304 bytes fills a quarter of the bar.
                        long soFarBytes = bookDown.getStartBytes();
                        long totalBytes = bookDown.getTotalBytes();
                        downloadId = bookDown.getDownloadId().intValue();
                        mDialog.setMaxProgress((int) totalBytes);
                        mDialog.setProgress((int) soFarBytes);
                        String book_Type = bookDown.getBookType();
                        // Book-type strings other than the three matched below give an empty label
                        // in the message.
                        String typeChinese = "";
                        if ("正式资源".equals(book_Type)) {
                            typeChinese = "(原本)";
                        } else if ("试读资源".equals(book_Type)) {
                            typeChinese = "(试读本)";
                        } else if ("配套资源".equals(book_Type)) {
                            typeChinese = "(配套资源)";
                        }
                        String content = "您即将下载《" + currentBookName + "》" + typeChinese + ",文件大小" + DataCleanManager.getFormatSize(totalBytes);
                        mDialog.setContent(content);
                    } else {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        if (mPeiTaoReadTask != null) {
                            mPeiTaoReadTask.cancel();
                            mPeiTaoReadTask = null;
                        }
                        if (mTimer != null) {
                            mTimer.purge();
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                }
            });

        }
    }

    /**
     * Holds the name text, the previewed-state label and the type icon for one row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name,watch;
        private ImageView icon;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text);
            watch=itemView.findViewById(R.id.watch);
            icon=itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Cancels the polling task and timer and removes every queued post from mHandler, so no
     * pending runnable touches the dialog after this call; mHandler is then set to null.
     */
    public void onDestory(){
        if (mPeiTaoReadTask != null) {
            mPeiTaoReadTask.cancel();
            mPeiTaoReadTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler=null;
        }
    }
}
