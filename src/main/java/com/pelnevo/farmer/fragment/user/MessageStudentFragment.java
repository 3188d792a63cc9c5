/*
 * Lets the user pick students from several classes and then continue to a completion screen,
 * either for a message or for a grant with a time range and book IDs. seeClass fetches the class
 * list over HTTP. Its callback builds one MessageStudentChooseFragment tab per class through
 * initData and MyPagerAdapter. ModifyInnerMessageStudentEvent posts with the actions "add" and
 * "cancel" fill selectStudentList, which drives the count labels and the submit button. A bottom
 * dialog shows the same list for removal, and posts "clearOne" and "clearAll" events when items
 * are removed. onClick reads the host MessageChooseActivity and builds the
 * RecommendCompleteActivity intent.
 */
package com.pelnevo.farmer.fragment.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.user.MessageChooseActivity;
import com.pelnevo.farmer.activity.user.RecommendCompleteActivity;
import com.pelnevo.farmer.api.user.ClassListApi;
import com.pelnevo.farmer.bean.ClassBean;
import com.pelnevo.farmer.bean.StudentBean;
import com.pelnevo.farmer.event.ModifyInnerMessageStudentEvent;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息授权选择学生页面
 */
public class MessageStudentFragment extends Fragment implements View.OnClickListener {

    private TabLayout tab;
    private ViewPager vp;
    private TextView commendTv;
    private List<String> classNameList;
    private List<Integer> classIdList;
    private TextView chooseTv;
    private RelativeLayout replaceRl;
    private LinearLayout ll;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, not from view creation to view
        // destruction. Events are therefore still received while the view is being rebuilt.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accredit_student, container, false);
        tab = view.findViewById(R.id.tabLayout);
        vp = view.findViewById(R.id.viewpager);
        replaceRl = view.findViewById(R.id.replaceRl);
        chooseTv = view.findViewById(R.id.chooseTv);
        commendTv = view.findViewById(R.id.commendTv);
        ll = view.findViewById(R.id.ll);
        RelativeLayout rl = view.findViewById(R.id.rl);

        rl.setOnClickListener(this);
        commendTv.setOnClickListener(this);
        // The dialog is built before seeClass runs, so recyclerView and dialogChooseTv exist
        // before any selection event can update them.
        initDialog();
        seeClass();
        return view;
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 选中学生条目事件更改
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyInnerItemEvent(ModifyInnerMessageStudentEvent event) {
        // Only "add" and "cancel" change the list. This fragment also receives the "clearAll" and
        // "clearOne" events it posts itself. Those fall through and only refresh the labels from
        // the current list size.
        if ("add".equals(event.getAction())) {
            selectStudentList.add(event.getStudentBean());
        } else if ("cancel".equals(event.getAction())) {
            // List.remove(Object) drops the first element equal to the event's bean, so the result
            // depends on StudentBean equality.
            selectStudentList.remove(event.getStudentBean());
        }

        chooseTv.setText("选中  " + selectStudentList.size() + "  个学生");
        dialogChooseTv.setText("选中  " + selectStudentList.size() + "  个学生");

        // Submit is enabled only while at least one student is selected.
        if (selectStudentList.size() == 0) {
            commendTv.setEnabled(false);
        } else {
            commendTv.setEnabled(true);
        }

    }

    /**
     * selectStudentList is created only in initData, after a non-empty class list has arrived.
     * MyChooseAdapter is given this same instance, so deletions in the dialog change it directly.
     */
    private List<StudentBean> selectStudentList;
    private RecyclerView recyclerView;
    private TextView dialogChooseTv;
    private AlertDialog dialog;

    /**
     * The dialog is built once per view creation and only shown later by showDialog. Its submit
     * and clear views use this fragment as their click listener, so they are handled in onClick.
     */
    private void initDialog() {
        View inflate = View.inflate(getActivity(), R.layout.dialog_choose_book, null);
        recyclerView = inflate.findViewById(R.id.recyclerView);
        dialogChooseTv = inflate.findViewById(R.id.dialogChooseTv);
        TextView commendTvDialog = inflate.findViewById(R.id.commendTvDialog);
        LinearLayout clear = inflate.findViewById(R.id.clear);
        TextView dialog_tv_title = inflate.findViewById(R.id.dialog_tv_title);
        dialog_tv_title.setText("选中账号");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        commendTvDialog.setOnClickListener(this);
        clear.setOnClickListener(this);

        dialog = new AlertDialog.Builder(getActivity())
                .setView(inflate)
                .create();
    }


    /**
     * 查看班级
     */
    public void seeClass() {
        HashMap<String, Object> hashMap = new HashMap<>();
        // The user type is sent as a string, built by appending it to an empty string.
        hashMap.put("userType", UserUtils.getInstance().getUser().getUserType() + "");
        ClassListApi api = new ClassListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("查看班级", s);
                // Gson parses the response as a JSON array of ClassBean. A null or empty result
                // shows the placeholder replaceRl and hides the tabs and pager.
                List<ClassBean> beanList = new Gson().fromJson(s, new TypeToken<List<ClassBean>>() {
                }.getType());
                if (beanList != null && beanList.size() != 0) {
                    ll.setVisibility(View.VISIBLE);
                    vp.setVisibility(View.VISIBLE);
                    replaceRl.setVisibility(View.GONE);

                    classNameList = new ArrayList<>();
                    classIdList = new ArrayList<>();

                    // The name and ID lists are filled in step, so index i refers to the same
                    // class in both lists.
                    for (int i = 0; i < beanList.size(); i++) {
                        classNameList.add(beanList.get(i).getClassName());
                        classIdList.add(beanList.get(i).getClassId());
                    }

                    initData();
                } else {
                    replaceRl.setVisibility(View.VISIBLE);
                    ll.setVisibility(View.GONE);
                    vp.setVisibility(View.GONE);
                }
            }
        }, (RxAppCompatActivity) getActivity(), hashMap);
        HttpManager.getInstance().doHttpDeal(api);
    }

    private void initData() {
        // Each successful load resets the selection to an empty list.
        selectStudentList = new ArrayList<>();
        List<MessageStudentChooseFragment> list = new ArrayList<>();
        for (int i = 0; i < classNameList.size(); i++) {
            MessageStudentChooseFragment fragment = new MessageStudentChooseFragment();
            fragment.setClassId(classIdList.get(i));
            list.add(fragment);
        }

        // Titles and pages come from the same class lists, so getPageTitle and getItem cover the
        // same positions.
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getChildFragmentManager(), classNameList);
        myPagerAdapter.setList(list);

        vp.setAdapter(myPagerAdapter);

        // With the limit set to list size minus one, every class tab stays alive while the user
        // switches tabs. For example, 4 classes give a limit of 3. ViewPager raises values below 1
        // to 1, so a single class still works.
        vp.setOffscreenPageLimit(list.size() - 1);
        // The tab labels come from MyPagerAdapter.getPageTitle.
        tab.setupWithViewPager(vp);

    }

    /**
     * viewpager 的适配器
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private List<MessageStudentChooseFragment> list;
        private List<String> titles;

        public void setList(List<MessageStudentChooseFragment> list) {
            this.list = list;
        }

        public MyPagerAdapter(FragmentManager fm, List<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }
    }


    private MyChooseAdapter adapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commendTv:
            case R.id.commendTvDialog:
                //提交
                if (selectStudentList != null && selectStudentList.size() > 0) {

                    // User IDs are turned into strings because the intent extra is a string list.
                    List<String> studentList = new ArrayList<>();
                    for (int i = 0; i < selectStudentList.size(); i++) {
                        studentList.add(selectStudentList.get(i).getUserId() + "");
                    }
                    // This cast assumes the host activity is a MessageChooseActivity.
                    MessageChooseActivity activity = (MessageChooseActivity) getActivity();
                    String type = activity.getPageType();
                    String grantStartTime = activity.getGrantStartTime();
                    String grantEndTime = activity.getGrantEndTime();
                    ArrayList<String> bookIds = activity.getBookIds();
                    Intent intent = new Intent(getActivity(), RecommendCompleteActivity.class);
                    intent.putStringArrayListExtra("studentId", (ArrayList<String>) studentList);
                    // Only the page type "accredit" adds the start time, end time and book IDs.
                    // Any other value, including null, sends the type "message".
                    if ("accredit".equals(type)) {
                        intent.putExtra("type", "accredit");
                        intent.putExtra("start", grantStartTime);
                        intent.putExtra("end", grantEndTime);
                        intent.putStringArrayListExtra("bookId", bookIds);
                    } else {
                        intent.putExtra("type", "message");
                    }
                    startActivity(intent);
                }
                break;
            case R.id.rl:
                // The dialog opens only when something is selected. This also guarantees that
                // adapter exists before the clear button can be tapped.
                if (selectStudentList != null && selectStudentList.size() > 0) {
                    showDialog();
                }
                break;
            case R.id.clear:
                // The "clearAll" event is posted to other subscribers before the local list is
                // cleared. The labels are then set again from the now-empty list.
                ModifyInnerMessageStudentEvent event = new ModifyInnerMessageStudentEvent("clearAll");
                EventBus.getDefault().post(event);

                selectStudentList.clear();
                commendTv.setEnabled(false);
                chooseTv.setText("选中  " + selectStudentList.size() + "  个学生");
                dialogChooseTv.setText("选中  " + selectStudentList.size() + "  个学生");
                // The adapter holds the same list, so notifying it redraws the dialog as empty
                // before the dialog closes.
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    private void showDialog() {
        // A new adapter is made over the live selection list each time the dialog opens, so it
        // always shows the current selection.
        adapter = new MyChooseAdapter(getActivity(), selectStudentList);
        recyclerView.setAdapter(adapter);
        dialog.show();
        Window window = dialog.getWindow();
        //去除圆角
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.popwin_anim_style);

        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = (int) (wm.getDefaultDisplay().getHeight() * 0.4);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // With 3 or more students the dialog is fixed at 40% of the screen height. For example, a
        // 1920-pixel-tall display gives 768 pixels. Fewer students let the dialog wrap its
        // content.
        if (selectStudentList.size() >= 3) {
            attributes.height = height;
        } else {
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        attributes.width = width;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
    }

    /**
     * choseList is the fragment's selectStudentList itself, not a copy. Removals here therefore
     * also change the fragment's selection.
     */
    public class MyChooseAdapter extends RecyclerView.Adapter<MyChooseAdapter.MyViewHolder> {

        private Context context;
        private List<StudentBean> choseList;

        public MyChooseAdapter(Context context, List<StudentBean> choseList) {
            this.context = context;
            this.choseList = choseList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_book, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.bookName.setText(choseList.get(position).getName());
            //删除
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ModifyInnerMessageStudentEvent event = new ModifyInnerMessageStudentEvent("clearOne");
                    // The bean is read before remove(position), because after removal that index
                    // points to the next student.
                    event.setStudentBean(choseList.get(position));
                    EventBus.getDefault().post(event);

                    // The listener captured position when the row was bound. Rows after it must be
                    // rebound, or their delete buttons would remove the wrong student.
                    choseList.remove(position);
                    notifyItemRemoved(position);
                    // If the removed row was the last one, position equals the new size and there
                    // are no later rows to rebind. For example, with 5 rows and index 1 deleted, 4
                    // remain and rows 1 to 3 are rebound.
                    if (position != choseList.size()) {
                        //第一个参数是刷新item的起始位置,第二个参数是需要刷新item的总数量
                        notifyItemRangeChanged(position, getItemCount() - position);
                    }
                    chooseTv.setText("选中  " + choseList.size() + "  个学生");
                    dialogChooseTv.setText("选中  " + choseList.size() + "  个学生");

                    // Emptying the list disables submit and closes the dialog. Dropping below 3
                    // students undoes the fixed height that showDialog set.
                    if (choseList.size() == 0) {
                        commendTv.setEnabled(false);
                        dialog.dismiss();
                    } else if (choseList.size() < 3) {
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(attributes);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return choseList != null ? choseList.size() : 0;
        }

        /**
         * Rows reuse the book item layout: bookName shows the student's name and delete removes
         * that student.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView bookName;
            private ImageView delete;

            public MyViewHolder(View itemView) {
                super(itemView);
                delete = itemView.findViewById(R.id.delete);
                bookName = itemView.findViewById(R.id.bookName_dialog);
            }
        }
    }

}
