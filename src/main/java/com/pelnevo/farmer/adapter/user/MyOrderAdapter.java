/*
 * Shows a list of book orders, one row per order: the order number, the total, a status label and
 * buttons chosen by the order's status code, plus a nested list of the order's books. The buttons
 * check an order before payment, open the evaluation screen, or send a cancel ("4") or delete
 * ("5") update to the server, and the success callback restyles or removes the row. For paid
 * orders, each book's read button looks up the local download record and then starts or resumes
 * the download, opens the finished file, or polls progress into a shared dialog while the download
 * runs. The dialog, timer, polling task, current book name and download id live on the outer
 * adapter and are shared by every row. The host should call onDestory to stop polling and drop
 * pending handler posts.
 */
package com.pelnevo.farmer.adapter.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.FileDownloader;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.ReaderPdfViewActivity;
import com.pelnevo.farmer.activity.order.OrderDetailActivity;
import com.pelnevo.farmer.activity.user.ToEvaluateActivity;
import com.pelnevo.farmer.api.bookCase.MakeBookCaseApi;
import com.pelnevo.farmer.api.user.CheckOrderApi;
import com.pelnevo.farmer.api.user.UpdateOrderApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.BookBean;
import com.pelnevo.farmer.bean.DBZManager;
import com.pelnevo.farmer.bean.OrderBean;
import com.pelnevo.farmer.bean.PayBookOrderBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.download.BookDownModel;
import com.pelnevo.farmer.http.download.DownState;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.BookDownManager;
import com.pelnevo.farmer.utils.DBZManagerUtil;
import com.pelnevo.farmer.utils.DataCleanManager;
import com.pelnevo.farmer.utils.EpubUtils;
import com.pelnevo.farmer.utils.FileUtils;
import com.pelnevo.farmer.utils.GlideUtils;
import com.pelnevo.farmer.utils.TwoPoint;
import com.pelnevo.farmer.utils.UserUtils;
import com.elmelix.hypermedia.dreambookplayer.DBPlayerTest;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The context is cast to RxAppCompatActivity for every server call and to BaseActivity when
 * opening a .dbz book, so it must be an activity of both kinds.
 */
public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.MyViewHolder> {

    private Context context;
    /**
     * The caller's list is held by reference, so the removal in cancleOrDelete also shrinks the
     * caller's list.
     */
    private List<OrderBean> allOrder;

    /**
     * Builds a single progress dialog that every row reuses. Because it cannot be cancelled, only
     * its two buttons or the polling task end the polling timer.
     */
    public MyOrderAdapter(Context context, List<OrderBean> allOrder){
        this.context = context;
        this.allOrder = allOrder;
        // progress(false, 100, true) makes the bar determinate; the polling task later replaces
        // the max of 100 with the file's total byte count.
        mDialog = new MaterialDialog.Builder(context)
                .contentGravity(GravityEnum.CENTER)
                .cancelable(false)
                .positiveText("停止下载")
                .negativeText("后台下载")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // "Stop download" pauses the downloader task whose id the polling task
                        // last stored, then stops polling so the dialog is not shown again.
                        FileDownloader.getImpl().pause(downloadId);
                        if (mRealReadTask != null) {
                            mRealReadTask.cancel();
                            mRealReadTask = null;
                        }
                        if (mTimer != null) {
                            // purge drops cancelled tasks and cancel ends the timer thread. The
                            // field is nulled so the next read tap builds a fresh Timer.
                            mTimer.purge();
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // "Download in background" only stops the polling. The download itself is
                        // not paused, so it keeps running without the dialog.
                        if (mRealReadTask != null) {
                            mRealReadTask.cancel();
                            mRealReadTask = null;
                        }
                        if (mTimer != null) {
                            mTimer.purge();
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                })
                .progress(false, 100, true)
                .build();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_order,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // A new inner adapter is made on every bind. It records this order's position so its read
        // buttons and row taps can look the order up in allOrder.
        ItemAdapter adapter = new ItemAdapter(position);
        // Only the first book is shown at first. subList(0,1) is a view of the order's own list,
        // and the "all" link later swaps in the full list.
        adapter.setBooks(allOrder.get(position).getBooks().subList(0,1));
        holder.recycler.setLayoutManager(new LinearLayoutManager(context));
        holder.recycler.setAdapter(adapter);
        holder.orderNum.setText(allOrder.get(position).getOrderId()); //订单编号
        // The total arrives as a string and is parsed with Double.valueOf, so a non-numeric value
        // throws NumberFormatException. TwoPoint.double2Point then formats the number for display.
        holder.total.setText(TwoPoint.double2Point(Double.valueOf(allOrder.get(position).getFinalTotalMoney()))); //总价

        // The status codes handled are "0" awaiting payment, "1" awaiting evaluation, "2"
        // completed and "4" cancelled. For any other code this block changes neither the buttons
        // nor the status text.
        if(allOrder.get(position).getOrderStatus().equals("0")){ //待付款,去支付
            holder.go.setVisibility(View.VISIBLE);
            holder.deleteBtn.setVisibility(View.VISIBLE);

            holder.go.setBackgroundResource(R.drawable.shape_button_corner); //改变按钮背景
            holder.go.setTextColor(Color.parseColor("#ffffff")); //改变按钮字体颜色

            holder.state.setText("待付款");
            holder.go.setText("立即支付");
            holder.deleteBtn.setText("取消订单");

            holder.state.setTextColor(0xFFE53935); //改变状态字体颜色

            //去支付
            holder.go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the server to check the order first. Only the success callback moves on
                    // to the payment screen.
                    checkOrder(allOrder.get(position).getOrderId(),position);
                }
            });

            //取消订单
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.gentle_hint);
                    builder.setMessage("是否确定取消订单");
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends status "4" to the server. On success, cancleOrDelete restyles
                            // this same holder in place to look like a cancelled order.
                            cancleOrDelete(context,position,allOrder.get(position).getOrderId(),"4",holder);
                        }
                    });
                    builder.create().show();
                }
            });

        }else if(allOrder.get(position).getOrderStatus().equals("1")){ //待评价,去评价

            holder.go.setVisibility(View.VISIBLE); //显示评价栏
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift.
            holder.deleteBtn.setVisibility(View.INVISIBLE); //不显示删除栏

            holder.go.setBackgroundResource(R.drawable.button_nocolor); //改变按钮背景
            holder.go.setTextColor(context.getResources().getColor(R.color.homeyes)); //改变按钮字体颜色

            holder.state.setText("待评价");
            holder.go.setText("评价");

            holder.state.setTextColor(0xFFFF8400); //改变状态字体颜色

            //去评价
            holder.go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ToEvaluateActivity.class);
                    intent.putExtra("orderStatus",allOrder.get(position).getOrderStatus());
                    intent.putExtra("data",allOrder.get(position).getDate()); //下单日期
                    intent.putExtra("orderNum",allOrder.get(position).getOrderId()); //订单编号
                    // The book list is cast to Serializable for the extra, so the runtime list
                    // must actually be Serializable or the Intent cannot carry it.
                    intent.putExtra("list", (Serializable) allOrder.get(position).getBooks());
                    context.startActivity(intent);
                }
            });

        }else if(allOrder.get(position).getOrderStatus().equals("2")){ //已完成
            // A completed order has no actions; both buttons are hidden, but their space is kept.
            holder.go.setVisibility(View.INVISIBLE);
            holder.deleteBtn.setVisibility(View.INVISIBLE);
            holder.state.setText("已完成");
            holder.state.setTextColor(0xFF7A7E83); //改变状态字体颜色

        }else if(allOrder.get(position).getOrderStatus().equals("4")){ //已取消

            // On a cancelled order the main button becomes "delete order", which sends status "5".
            holder.go.setVisibility(View.VISIBLE); //显示评价栏
            holder.deleteBtn.setVisibility(View.INVISIBLE); //不显示删除栏

            holder.go.setBackgroundResource(R.drawable.button_nocolor); //改变按钮背景
            holder.go.setTextColor(context.getResources().getColor(R.color.homeyes)); //改变按钮字体颜色

            holder.state.setText("交易取消");
            holder.go.setText("删除订单");

            holder.state.setTextColor(0xFF7A7E83); //改变状态字体颜色

            //删除订单
            holder.go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.gentle_hint);
                    builder.setMessage("是否确定删除订单");
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Status "5" means delete. On success, cancleOrDelete removes the row
                            // from the list and from the screen.
                            cancleOrDelete(context,position,allOrder.get(position).getOrderId(),"5",holder);
                        }
                    });
                    builder.create().show();
                }
            });

        }

        //全部
        if(allOrder.get(position).getBooks().size()>1){ //显示全部
            // Shown only when the order has more than one book. Tapping it gives the inner adapter
            // the full list, refreshes it, and hides the link with GONE so its space collapses.
            holder.allTv.setVisibility(View.VISIBLE);

            //点击全部
            holder.allTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setBooks does not notify the adapter by itself, so the notifyDataSetChanged
                    // call that follows is needed to redraw the nested list.
                    adapter.setBooks(allOrder.get(position).getBooks());
                    adapter.notifyDataSetChanged();
                    holder.allTv.setVisibility(View.GONE);
                }
            });
        }else{ //隐藏全部
            holder.allTv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return allOrder == null ? 0 : allOrder.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView recycler;
        private TextView orderNum,state,total,go,deleteBtn,allTv;

        public MyViewHolder(View itemView) {
            super(itemView);

            recycler = itemView.findViewById(R.id.recyclerView);
            orderNum = itemView.findViewById(R.id.orderNum);
            state = itemView.findViewById(R.id.state);
            // The total price goes into the view with id "all", which is a different view from
            // allTv, the expand link.
            total = itemView.findViewById(R.id.all);
            go = itemView.findViewById(R.id.go);
            deleteBtn = itemView.findViewById(R.id.delete);
            allTv = itemView.findViewById(R.id.allTv);
        }
    }


    /**
     * This is an inner, non-static class, so it reads the outer allOrder, context and the shared
     * download fields directly.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.MyItemHolder> {

        private List<BookBean> books;
        /**
         * This is the index into allOrder as it was when the outer row was bound. It is used to
         * fetch the parent order's status, date, id and books.
         */
        private int fatherPosition;

        public ItemAdapter(int fatherPosition){
            this.fatherPosition = fatherPosition;
        }

        @NonNull
        @Override
        public MyItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyItemHolder(LayoutInflater.from(context).inflate(R.layout.item_my_order_detail,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyItemHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.bookName.setText(books.get(position).getBookName());
            holder.bookAuthor.setText(books.get(position).getAuthor());
            // The price string is parsed and formatted the same way as the order total, and a
            // non-numeric value throws in the same way.
            holder.bookPrice.setText(TwoPoint.double2Point(Double.valueOf(books.get(position).getPrice()))); //价格
            GlideUtils.loadBookPic(context,books.get(position).getIconUrl(),holder.bookIcon);

            // Tapping a book opens the evaluation screen with the data of the whole parent order,
            // whatever its status is.
            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ToEvaluateActivity.class);
                    intent.putExtra("orderStatus",allOrder.get(fatherPosition).getOrderStatus());
                    intent.putExtra("data",allOrder.get(fatherPosition).getDate()); //下单日期
                    intent.putExtra("orderNum",allOrder.get(fatherPosition).getOrderId()); //订单编号
                    intent.putExtra("list", (Serializable) allOrder.get(fatherPosition).getBooks());
                    context.startActivity(intent);
                }
            });


            // Reading is only offered for statuses "1" and "2". For any other status, the read
            // view is hidden and its listener is cleared, so a recycled holder does not keep an
            // earlier row's handler.
            if(allOrder.get(fatherPosition).getOrderStatus().equals("1")||allOrder.get(fatherPosition).getOrderStatus().equals("2")){ //只有待评价,已完成状态下可以阅读
                holder.read.setVisibility(View.VISIBLE);

                holder.read.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String bookId = books.get(position).getBookId();
                        // Stored in the outer field because the polling task looks up the download
                        // record by this same book name.
                        currentBookName = books.get(position).getBookName();
                        String downPath = books.get(position).getLocationUrl();
                        String bookFormatType = books.get(position).geteBookFormat();
                        // The download record is keyed by user id ("0" when no user is logged in),
                        // book name and the resource type "正式资源".
                        String userId = UserUtils.getInstance().getUser() == null ? "0" : UserUtils.getInstance().getUser().getUserId() + "";
                        BookDownModel downModel = BookDownManager.getBookDownDB(userId, currentBookName, "正式资源");
                        // A missing record, START, STOP, PAUSE and ERROR all lead to the same
                        // downLoad call with identical arguments. They are separate branches only
                        // by state.
                        if (downModel == null || downModel.getState() == DownState.START) {
                            BookDownManager.downLoad(context, downModel, bookId, currentBookName, "正式资源", downPath, bookFormatType);
                        } else if (downModel.getState() == DownState.STOP || downModel.getState() == DownState.PAUSE) {
                            BookDownManager.downLoad(context, downModel, bookId, currentBookName, "正式资源", downPath, bookFormatType);
                        } else if (downModel.getState() == DownState.ERROR) {
                            BookDownManager.downLoad(context, downModel, bookId, currentBookName, "正式资源", downPath, bookFormatType);
                        } else if (downModel.getState() == DownState.FINISH) {
                            // For a finished .pdf or .epub, the reader opens the file with ".enc"
                            // added to its path; for example, book.pdf is opened as book.pdf.enc.
                            // If that file is missing, the record is marked ERROR and the book is
                            // downloaded again.
                            if (downModel.getBookPath().endsWith(".pdf") || downModel.getBookPath().endsWith(".epub")) {
                                String newPath = downModel.getBookPath() + ".enc";
                                if (FileUtils.checkFileIsExists(newPath)) {
                                    openBook(newPath, downModel.getBookId(),downModel.getBookPath(),downModel.getBookType());
                                } else {
                                    downModel.setState(DownState.ERROR);
                                    BookDownManager.downLoad(context, downModel, bookId, currentBookName, "正式资源", downPath, bookFormatType);
                                }
                            } else if (downModel.getBookPath().endsWith(".dbz")) {
                                // A .dbz file is opened from its own path. If it is gone, the
                                // record is marked ERROR and the book is downloaded again.
                                if (FileUtils.checkFileIsExists(downModel.getBookPath())) {
                                    openBook(downModel.getBookPath(),downModel.getBookId(),downModel.getBookPath(),downModel.getBookType());
                                } else {
                                    downModel.setState(DownState.ERROR);
                                    BookDownManager.downLoad(context, downModel, bookId, currentBookName, "正式资源", downPath, bookFormatType);
                                }
                            }
                        } else if (downModel.getState() == DownState.DOWN) { //正在下载
                            // While a download is running, any earlier timer is cancelled and a
                            // new one polls progress, first after 100 ms and then every 500 ms.
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            mTimer = new Timer();
                            mRealReadTask = new RealReadProgressTask();
                            mTimer.schedule(mRealReadTask, 100, 500);
                        }
                        // The book is added to the bookcase after every read tap, whichever branch
                        // above ran.
                        addBookSelf(books.get(position).getBookId());
                    }
                });
            }else{
                holder.read.setVisibility(View.GONE);
                holder.read.setOnClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return books == null ? 0 : books.size();
        }

        /**
         * Only replaces the list reference. The caller must notify the adapter for the change to
         * show.
         */
        public void setBooks(List<BookBean> books) {
            this.books = books;
        }

        public class MyItemHolder extends RecyclerView.ViewHolder {

            private TextView bookName,bookAuthor,bookPrice,read;
            private ImageView bookIcon;
            private RelativeLayout rl;

            public MyItemHolder(View itemView) {
                super(itemView);
                bookName = itemView.findViewById(R.id.bookName);
                bookAuthor = itemView.findViewById(R.id.bookAuthorTv_2);
                bookPrice = itemView.findViewById(R.id.bookPrice);
                bookIcon = itemView.findViewById(R.id.imageView);
                rl = itemView.findViewById(R.id.rl);

                read = itemView.findViewById(R.id.read);
            }
        }
    }

    /**
     * Checks the order by id with the server. On success, the server's result string is ignored;
     * each book is turned into a PayBookOrderBean and the list is passed to OrderDetailActivity.
     */
    public void checkOrder(String orderID, final int position){
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId",orderID);

        CheckOrderApi checkOrderApi = new CheckOrderApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                List<PayBookOrderBean> payBook = new ArrayList<>();
                for(BookBean bean:allOrder.get(position).getBooks()){
                    // The book id is parsed with Integer.parseInt, so a non-numeric id throws
                    // NumberFormatException inside the success callback.
                    payBook.add(new PayBookOrderBean(bean.getFullminusType(),bean.getPrice(),Integer.parseInt(bean.getBookId())));
                }
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.putExtra("books", (Serializable) payBook);
                context.startActivity(intent);
            }
        },(RxAppCompatActivity)context,map);

        HttpManager.getInstance().doHttpDeal(checkOrderApi);
    }

    /**
     * Sends the new status for the order. "4" restyles the given holder as cancelled, and any
     * other value is handled as delete, which removes the row.
     */
    public void cancleOrDelete(final Context context, final int position, String orderId, final String orderStatus, final MyOrderAdapter.MyViewHolder holder){
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId",orderId);
        map.put("orderStatus",orderStatus);

        UpdateOrderApi updateOrderApi = new UpdateOrderApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                if(orderStatus.equals("4")){//取消订单
                    // Updating the model as well as the views makes a later rebind of this
                    // position show the cancelled state too.
                    allOrder.get(position).setOrderStatus("4");
                    //改变按钮背景
                    holder.go.setBackgroundResource(R.drawable.button_nocolor);
                    //字体颜色
                    holder.go.setTextColor(Color.parseColor("#82056B"));
                    holder.go.setText("删除订单");
                    holder.state.setText("交易取消");
                    holder.state.setTextColor(0xFF7A7E83);

                    holder.deleteBtn.setVisibility(View.INVISIBLE);

                    holder.go.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.gentle_hint);
                            builder.setMessage("是否确定删除订单");
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The new delete listener calls this same method again with
                                    // "5", so a cancelled row can be deleted without first being
                                    // rebound.
                                    cancleOrDelete(context,position,allOrder.get(position).getOrderId(),"5",holder);
                                }
                            });
                            builder.create().show();
                        }
                    });

                }else{//删除订单
                    //移除数据源中的数据
                    allOrder.remove(position);
                    //刷新被删除的地方
                    notifyItemRemoved(position);
                    // After the removal, the rows below are rebound so their captured positions
                    // shift down. For example, with 5 orders, deleting position 1 leaves size 4,
                    // so rows 1 to 3 are rebound; deleting position 4 leaves size 4 and nothing
                    // below needs rebinding.
                    if (position != allOrder.size()) { // 如果移除的是最后一个，忽略
                        notifyItemRangeChanged(position, getItemCount() - position);
                    }
                }
            }
        },(RxAppCompatActivity)context,map);

        updateOrderApi.setShowProgress(true);
        updateOrderApi.setCancel(false);
        HttpManager.getInstance().doHttpDeal(updateOrderApi);
    }

    //打开电子书
    private void openBook(String newPath, String bookId,String filePath,String bookType) {
        // filePath only picks the viewer by its extension; newPath is the file actually opened.
        // They differ for .pdf and .epub, where newPath has ".enc" appended.
        if (filePath.endsWith(".pdf")) {
            Intent intent = new Intent(context, ReaderPdfViewActivity.class);
            intent.putExtra("pdfPath", newPath);
            intent.putExtra("bookType", bookType);
            context.startActivity(intent);
        } else if (filePath.endsWith(".epub")) {
            // The user id is passed as "0" when no user is logged in, matching the key used for
            // the download records.
            String s4 = UserUtils.getInstance().getUser() == null?"0":UserUtils.getInstance().getUser().getUserId()+"";
            EpubUtils.openBook(context,newPath,s4,bookId,bookType);
        } else if (filePath.endsWith(".dbz")) {
            Intent intent = new Intent(context, DBPlayerTest.class);
            intent.putExtra("content_root_path", newPath);
            // Restores the saved page and scene for this user and file. Both default to 0 when no
            // record exists.
            DBZManager mDBZManager = DBZManagerUtil.getInstance().queryDBZManagerBy(UserUtils.getInstance().getUser().getUserId(), newPath);
            int currentPageIndex = 0, currentSceneIndex = 0;
            if (mDBZManager != null) {
                currentPageIndex = mDBZManager.getCurrentPageIndex();
                currentSceneIndex = mDBZManager.getCurrentSceneIndex();
            }
            // The player is started for a result with DBPlayerTest.REQUEST_CODE, so the result is
            // delivered to the host activity.
            intent.putExtra("current_page_index", currentPageIndex);
            intent.putExtra("current_scene_index", currentSceneIndex);
            ((BaseActivity) context).startActivityForResult(intent, DBPlayerTest.REQUEST_CODE);
        }
    }

    /**
     * Adds the book to the bookcase with an empty group id and name and type "1". The response is
     * ignored.
     */
    private void addBookSelf(String bookId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("bookId", bookId);
        map.put("groupId", "");
        map.put("groupName", "");
        map.put("type", "1");

        MakeBookCaseApi makeBookCaseApi = new MakeBookCaseApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {

            }
        },(RxAppCompatActivity)context,map);

        HttpManager.getInstance().doHttpDeal(makeBookCaseApi);
    }

    private MaterialDialog mDialog;
    /**
     * The polling task currently scheduled on mTimer. It is null when no progress is being polled.
     */
    private TimerTask mRealReadTask;
    private Timer mTimer;
    /**
     * A Handler built with no arguments uses the looper of the thread that creates the adapter.
     * Timer ticks are posted to it so the dialog is updated on that thread.
     */
    private Handler mHandler = new Handler();
    private String currentBookName = "";
    /**
     * Set by each polling tick from the download record, and read by the dialog's "Stop download"
     * button to pause the matching task.
     */
    private Integer downloadId;
    /**
     * Stops the polling timer and removes every pending handler post. The handler is then nulled,
     * so no polling should be started after this call.
     */
    public void onDestory() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * 刷新读取数据
     */
    private class RealReadProgressTask extends TimerTask {

        /**
         * Runs on the Timer's own thread and does no UI work there; each tick posts a runnable to
         * mHandler.
         */
        @Override
        public void run() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    String userId = UserUtils.getInstance().getUser() == null ? "0" : UserUtils.getInstance().getUser().getUserId() + "";
                    // The record is read again on every tick, using the book name stored by the
                    // last read tap.
                    BookDownModel bookDownModel = BookDownManager.getBookDownDB(userId, currentBookName, "正式资源");
                    // While the record is DOWN, the dialog is shown if it is hidden, and its bar
                    // is set to bytes done against total bytes. Both values are cast from long to
                    // int.
                    if (bookDownModel.getState() == DownState.DOWN) {
                        if (mDialog != null && !mDialog.isShowing()) {
                            mDialog.show();
                        }
                        long startBytes = bookDownModel.getStartBytes();
                        long totalBytes = bookDownModel.getTotalBytes();
                        // The current download id is stored so the "Stop download" button can
                        // pause this task.
                        downloadId = bookDownModel.getDownloadId().intValue();
                        mDialog.setMaxProgress((int) totalBytes);
                        mDialog.setProgress((int) startBytes);
                        String bookSourceType = bookDownModel.getBookType();
                        String bookSourceTypeStr = "";
                        // Gives the dialog a readable label for the record's resource type. An
                        // unknown type leaves the label empty.
                        if ("正式资源".equals(bookSourceType)) {
                            bookSourceTypeStr = "(原本)";
                        } else if ("试读资源".equals(bookSourceType)) {
                            bookSourceTypeStr = "(试读本)";
                        } else if ("配套资源".equals(bookSourceType)) {
                            bookSourceTypeStr = "(配套资源)";
                        }
                        // The message is the book name, the resource label, and the total size
                        // formatted by DataCleanManager.getFormatSize.
                        String strContent = "您即将下载《" + currentBookName + "》" + bookSourceTypeStr + ",文件大小" + DataCleanManager.getFormatSize(totalBytes);
                        mDialog.setContent(strContent);
                    } else {
                        // Any state other than DOWN, such as finished, paused or failed, closes
                        // the dialog and stops the timer, which ends the polling.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        if (mRealReadTask != null) {
                            mRealReadTask.cancel();
                            mRealReadTask = null;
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
}
