/*
 * Shows the teachers of an organisation as a checkbox list and lets the user pick some, review the
 * picks in a bottom dialog, and pass their ids on to RecommendCompleteActivity. The per-row
 * adapter keeps checked flags in a map keyed by userId, and each toggle posts a
 * ModifyInnerMessageTeacherEvent. The fragment, registered on EventBus, receives that event and
 * keeps selectTeacherList and the two "选中 N 个教师" labels in step. The dialog adapter works on that
 * same list. Removing a teacher there, or pressing clear, posts clearOne or clearAll back so the
 * main list's checkboxes are unset.
 */
package com.pelnevo.farmer.fragment.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.user.MessageChooseActivity;
import com.pelnevo.farmer.activity.user.RecommendCompleteActivity;
import com.pelnevo.farmer.api.user.TeacherListApi;
import com.pelnevo.farmer.bean.TeacherBean;
import com.pelnevo.farmer.event.ModifyInnerMessageTeacherEvent;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
 * 机构下教师管理
 */
public class MessageTeacherFragment extends Fragment implements View.OnClickListener {
    /**
     * List of all teachers; recyclerView further down is the one inside the dialog.
     */
    private RecyclerView recycler;
    private MyAdapter myAdapter;
    /**
     * Created in showDialog, so it stays null until the dialog has been opened once.
     */
    private MyChooseAdapter adapter;
    private RelativeLayout replaceRl;
    private TextView chooseTv, commendTv, dialogChooseTv;
    private RecyclerView recyclerView;
    /**
     * The fragment's selection, in the order items were checked; MyChooseAdapter is handed this
     * same list object, not a copy.
     */
    private List<TeacherBean> selectTeacherList = new ArrayList<>();
    /**
     * Built once in initDialog and reused on every showDialog call.
     */
    private AlertDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events are received for the
        // fragment's whole life, not only while its view exists.
        EventBus.getDefault().register(this);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accredit_teacher, container, false);
        recycler = view.findViewById(R.id.recyclerView);
        replaceRl = view.findViewById(R.id.replaceRl);
        chooseTv = view.findViewById(R.id.chooseTv);
        commendTv = view.findViewById(R.id.commendTv);
        RelativeLayout rl = view.findViewById(R.id.rl);
        rl.setOnClickListener(this);
        commendTv.setOnClickListener(this);
        // The dialog views, including dialogChooseTv, must exist before any checkbox event
        // arrives, because the event handler writes to that label.
        initDialog();
        teacherManage();
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Both subscribers in this class take ModifyInnerMessageTeacherEvent, so every such event
     * reaches both. This one changes the list only for "add" and "cancel", but it refreshes the
     * labels and button state for any action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyInnerItemEvent(ModifyInnerMessageTeacherEvent event) {
        if ("add".equals(event.getAction())) {
            selectTeacherList.add(event.getTeacherBean());
        } else if ("cancel".equals(event.getAction())) {
            selectTeacherList.remove(event.getTeacherBean());
        }
        // Example: after two "add" events and one "cancel", both labels show a count of 1 and
        // commendTv stays enabled.
        chooseTv.setText("选中  " + selectTeacherList.size() + "  个教师");
        dialogChooseTv.setText("选中  " + selectTeacherList.size() + "  个教师");
        if (selectTeacherList.size() == 0) {
            commendTv.setEnabled(false);
        } else {
            commendTv.setEnabled(true);
        }
    }

    /**
     * Applies dialog-side removals to the main list: it unsets the checked flag, then rebinds so
     * the checkboxes redraw from the map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyInnerItemClearEvent(ModifyInnerMessageTeacherEvent event) {
        if ("clearOne".equals(event.getAction())) {
            myAdapter.getIsSelected().put(event.getTeacherBean().getUserId(), false);
            myAdapter.notifyDataSetChanged();
        } else if ("clearAll".equals(event.getAction())) {
            // Clearing the map is enough, because onBindViewHolder puts false back for every
            // userId it finds missing.
            myAdapter.getIsSelected().clear();
            myAdapter.notifyDataSetChanged();
        }
    }

    //初始化弹框
    private void initDialog() {
        // Inflated with no parent, since the view becomes the content of the AlertDialog.
        View view = View.inflate(getActivity(), R.layout.dialog_choose_book, null);
        recyclerView = view.findViewById(R.id.recyclerView);
        dialogChooseTv = view.findViewById(R.id.dialogChooseTv);
        TextView dialogCommend = view.findViewById(R.id.commendTvDialog);
        LinearLayout clear = view.findViewById(R.id.clear);
        TextView title = view.findViewById(R.id.dialog_tv_title);
        title.setText("选中账号");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        dialogCommend.setOnClickListener(this);
        clear.setOnClickListener(this);
        dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    //机构下教师列表
    public void teacherManage() {
        TeacherListApi teacherListApi = new TeacherListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String json) {
                LogUtils.printHttpLog("查看机构下教师列表", json);
                // The null check below covers a reply that Gson turns into no list at all. An
                // empty list shows replaceRl instead of the recycler.
                List<TeacherBean> list = new Gson().fromJson(json, new TypeToken<List<TeacherBean>>() {
                }.getType());
                if (list == null || list.size() == 0) {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                } else {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    myAdapter = new MyAdapter(getActivity(), list);
                    recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recycler.setAdapter(myAdapter);
                }
            }
        }, (RxAppCompatActivity) getActivity(), null);
        HttpManager.getInstance().doHttpDeal(teacherListApi);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The summary bar opens the dialog only when at least one teacher is selected.
            case R.id.rl:
                if (selectTeacherList.size() > 0) {
                    showDialog();
                }
                break;
            // The recommend button on the page and the one in the dialog run the same code.
            case R.id.commendTvDialog:
            case R.id.commendTv:
                //推荐
                if (selectTeacherList.size() > 0) {
                    List<String> teacherIds = new ArrayList<>();
                    for (int i = 0; i < selectTeacherList.size(); i++) {
                        // userId is turned into a String by concatenation, because the intent
                        // carries a String ArrayList.
                        teacherIds.add(selectTeacherList.get(i).getUserId() + "");
                    }
                    // These casts require that the fragment is hosted by MessageChooseActivity.
                    String pageType = ((MessageChooseActivity) getActivity()).getPageType();
                    String grantStartTime = ((MessageChooseActivity) getActivity()).getGrantStartTime();
                    String grantEndTime = ((MessageChooseActivity) getActivity()).getGrantEndTime();
                    ArrayList<String> bookIds = ((MessageChooseActivity) getActivity()).getBookIds();
                    Intent intent = new Intent(getActivity(), RecommendCompleteActivity.class);
                    // The teacher ids travel under the extra key "studentId".
                    intent.putStringArrayListExtra("studentId", (ArrayList<String>) teacherIds);
                    // Only the "accredit" page type adds the grant start and end times and the
                    // book ids. Every other page type sends only type "message".
                    if("accredit".equals(pageType)){
                        intent.putExtra("type","accredit");
                        intent.putExtra("start",grantStartTime);
                        intent.putExtra("end",grantEndTime);
                        intent.putStringArrayListExtra("bookId", (ArrayList<String>) bookIds);
                    }else{
                        intent.putExtra("type","message");
                    }
                    startActivity(intent);
                }
                break;
            case R.id.clear:
                // On the main thread EventBus delivers this event before post returns. MyAdapter's
                // flags are therefore wiped, and the labels are refreshed with the old count,
                // before the list is cleared; the lines below then reset the count to 0.
                ModifyInnerMessageTeacherEvent event = new ModifyInnerMessageTeacherEvent("clearAll");
                EventBus.getDefault().post(event);
                selectTeacherList.clear();
                commendTv.setEnabled(false);
                chooseTv.setText("选中  " + selectTeacherList.size() + "  个教师");
                dialogChooseTv.setText("选中  " + selectTeacherList.size() + "  个教师");
                // adapter is non-null here, because the clear button sits inside the dialog and
                // the dialog is shown only through showDialog.
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                break;
        }
    }

    private void showDialog() {
        // A new adapter wraps the live selection list, so the dialog shows the current picks each
        // time it opens.
        adapter = new MyChooseAdapter(getActivity(), selectTeacherList);
        recyclerView.setAdapter(adapter);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.popwin_anim_style);
        WindowManager manager = getActivity().getWindowManager();
        Display display = manager.getDefaultDisplay();
        // The dialog spans the full display width. Its height is capped at 40% of the display,
        // e.g. 1920 px tall gives 768.
        int width = display.getWidth();
        int height = (int) (display.getHeight() * 0.4);
        WindowManager.LayoutParams params = window.getAttributes();
        // With three or more picks the capped height is used; with fewer the dialog wraps its
        // rows.
        if (selectTeacherList.size() >= 3) {
            params.height = height;
        } else {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        params.width = width;
        params.gravity = Gravity.BOTTOM; //设置dialog的位置在底部
        window.setAttributes(params);

    }


    //展示已选中
    public class MyChooseAdapter extends RecyclerView.Adapter<MyChooseAdapter.MyViewHolder> {

        private Context context;
        /**
         * Same object as the fragment's selectTeacherList, so removing an item here also removes
         * it from the selection.
         */
        private List<TeacherBean> choseList;

        public MyChooseAdapter(Context context, List<TeacherBean> choseList) {
            this.context = context;
            this.choseList = choseList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_teacher, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.teacherName.setText(choseList.get(position).getName());
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posted before the removal so the bean at position can still be read. The
                    // clear-event subscriber then unsets that teacher's checkbox in the main list.
                    ModifyInnerMessageTeacherEvent event = new ModifyInnerMessageTeacherEvent("clearOne");
                    event.setTeacherBean(choseList.get(position));
                    EventBus.getDefault().post(event);
                    choseList.remove(position);
                    notifyItemRemoved(position);
                    // Later rows hold listeners that captured their old position, so they are
                    // rebound. Example: removing index 1 of 4 leaves 3 and rebinds indexes 1 and
                    // 2. This is skipped when the last row was removed.
                    if (position != choseList.size()) {
                        notifyItemRangeChanged(position, getItemCount() - position);
                    }
                    chooseTv.setText("选中  " + choseList.size() + "  个教师");
                    dialogChooseTv.setText("选中  " + choseList.size() + "  个教师");
                    // When the last pick is removed, recommending is disabled and the dialog
                    // closes.
                    if (choseList.size() == 0) {
                        commendTv.setEnabled(false);
                        dialog.dismiss();
                    } else {
                        // Below three picks the height switches to wrap content; nothing here
                        // grows it back to the 40% cap.
                        if (choseList.size() < 3) {
                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams params = window.getAttributes();
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            window.setAttributes(params);
                        }
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return choseList != null ? choseList.size() : 0;
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView delete;
            private TextView teacherName;

            public MyViewHolder(View itemView) {
                super(itemView);
                delete = itemView.findViewById(R.id.delete);
                teacherName = itemView.findViewById(R.id.teacherName);
            }
        }
    }


    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private Context context;
        private List<TeacherBean> teacherList;
        /**
         * Checked state per teacher userId. An entry is added as false the first time a row for
         * that id is bound.
         */
        private LinkedHashMap<Integer, Boolean> isSelected;

        public MyAdapter(Context context, List<TeacherBean> teacherList) {
            this.context = context;
            this.teacherList = teacherList;
            this.isSelected = new LinkedHashMap<>();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recommend_teacher, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.classNameTv.setText(teacherList.get(position).getName());
            // Row numbers shown are 1-based.
            holder.num.setText((position + 1) + "");
            if (isSelected.get(teacherList.get(position).getUserId()) == null) {
                isSelected.put(teacherList.get(position).getUserId(), false);
            }
            // The toggle flips the map entry, sets the box to match, and posts "add" or "cancel"
            // with the row's bean for the fragment to update its selection.
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unboxing is safe here, because the bind above always puts an entry for this
                    // userId first.
                    if (!isSelected.get(teacherList.get(position).getUserId())) {
                        isSelected.put(teacherList.get(position).getUserId(), true);
                        holder.check.setChecked(true);
                        ModifyInnerMessageTeacherEvent event = new ModifyInnerMessageTeacherEvent("add");
                        event.setTeacherBean(teacherList.get(position));
                        EventBus.getDefault().post(event);
                    } else {
                        isSelected.put(teacherList.get(position).getUserId(), false);
                        holder.check.setChecked(false);
                        ModifyInnerMessageTeacherEvent event = new ModifyInnerMessageTeacherEvent("cancel");
                        event.setTeacherBean(teacherList.get(position));
                        EventBus.getDefault().post(event);
                    }
                }
            });
            // setChecked does not fire an OnClickListener, so restoring a recycled row's state
            // from the map posts no events.
            holder.check.setChecked(isSelected.get(teacherList.get(position).getUserId()));
        }

        /**
         * Returns the live map; the fragment edits it directly for the clear events.
         */
        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        @Override
        public int getItemCount() {
            return teacherList == null ? 0 : teacherList.size();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView num, classNameTv;
            private CheckBox check;

            public MyViewHolder(View itemView) {
                super(itemView);
                check = itemView.findViewById(R.id.check_box);
                num = itemView.findViewById(R.id.num);
                classNameTv = itemView.findViewById(R.id.className_2);
            }
        }
    }


}
