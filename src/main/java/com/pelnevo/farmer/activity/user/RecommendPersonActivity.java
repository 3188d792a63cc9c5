/*
 * Lets the user pick students across their classes and send them, together with books chosen
 * earlier, to a completion screen as a recommendation. seeClass fetches the class list, and
 * initData then builds one MessageStudentChooseFragment page per class in a tabbed ViewPager.
 * Selections arrive as ModifyInnerMessageStudentEvent on the default EventBus and are collected in
 * selectStudentList, which drives both count labels and whether the recommend button is enabled. A
 * bottom dialog lists the selection through MyChooseAdapter, which shares that same list, and
 * removals made there are posted back on the bus as "clearOne" or "clearAll" events.
 */
package com.pelnevo.farmer.activity.user;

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
import android.view.Display;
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
import com.pelnevo.farmer.api.user.ClassListApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.ClassBean;
import com.pelnevo.farmer.bean.StudentBean;
import com.pelnevo.farmer.event.ModifyInnerMessageStudentEvent;
import com.pelnevo.farmer.fragment.user.MessageStudentChooseFragment;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendPersonActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tab;
    private ViewPager vp;

    private TextView chooseTv;
    private TextView commendTv;

    private AlertDialog dialog;
    /**
     * Created in initData, so it stays null until the class list response arrives; MyChooseAdapter
     * holds this same instance, so removals in the dialog change it directly.
     */
    private List<StudentBean> selectStudentList;

    private RecyclerView dialogRecyclerView;
    private TextView dialogChooseTv;
    /**
     * Rebuilt on each showDialog; the clear button also uses it, and that button sits inside the
     * dialog, so it can only be pressed after showDialog has set this.
     */
    private MyChooseAdapter adapter;

    private List<String> classNameList;
    private List<Integer> classIdList;

    /**
     * Book ids passed in by the caller under "chooseBookList"; they are not read here and are
     * forwarded unchanged as "bookId" when recommending.
     */
    private ArrayList<String> chooseBookList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_person);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        chooseBookList = getIntent().getStringArrayListExtra("chooseBookList");
        initView();
        // The class request is asynchronous, so the pager is filled later, from its callback.
        seeClass();

        // Registered after the views exist, because the subscriber writes to chooseTv and
        // dialogChooseTv; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        TextView pageName = findViewById(R.id.nameTv);
        ImageView sure = findViewById(R.id.searchIv);
        ImageView back = findViewById(R.id.backIv);
        RelativeLayout chooseRl = findViewById(R.id.rl);
        vp = findViewById(R.id.viewpager);
        tab = findViewById(R.id.tabLayout);
        chooseTv = findViewById(R.id.chooseTv);
        commendTv = findViewById(R.id.commendTv);

        pageName.setText(R.string.recommended_reading);
        sure.setVisibility(View.GONE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        chooseRl.setOnClickListener(this);
        commendTv.setOnClickListener(this);
        initDialog();
    }

    /**
     * The dialog view is inflated and wired once here; showDialog only swaps in a fresh adapter
     * and sizes the window each time it opens.
     */
    private void initDialog() {
        View view = View.inflate(this, R.layout.dialog_choose_book, null);
        dialogRecyclerView = view.findViewById(R.id.recyclerView);
        dialogChooseTv = view.findViewById(R.id.dialogChooseTv);
        TextView commendTvDialog = view.findViewById(R.id.commendTvDialog);
        LinearLayout clear = view.findViewById(R.id.clear);

        TextView toptitle = (TextView) view.findViewById(R.id.dialog_tv_title);
        toptitle.setText("选中账号");

        dialogRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        commendTvDialog.setOnClickListener(this);
        clear.setOnClickListener(this);

        dialog = new AlertDialog.Builder(this).setView(view).create();

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread. Only "add" and "cancel" change the selection; any other action,
     * including the "clearOne" and "clearAll" events this activity posts itself, leaves the list
     * alone and only refreshes the labels and button. Removal relies on StudentBean equality,
     * since List.remove(Object) matches with equals.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyInnerItemEvent(ModifyInnerMessageStudentEvent event) {
        if ("add".equals(event.getAction())) {
            selectStudentList.add(event.getStudentBean());
        } else if ("cancel".equals(event.getAction())) {
            selectStudentList.remove(event.getStudentBean());
        }
        chooseTv.setText("选中  " + selectStudentList.size() + "  个学生");
        dialogChooseTv.setText("选中  " + selectStudentList.size() + "  个学生");
        // The recommend button is enabled only while at least one student is selected.
        if (selectStudentList.size() == 0) {
            commendTv.setEnabled(false);
        } else {
            commendTv.setEnabled(true);
        }
    }

    // 查看班级
    public void seeClass() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userType", "" + UserUtils.getInstance().getUser().getUserType());
        ClassListApi classListApi = new ClassListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String msg) {
                LogUtils.printHttpLog("查看班级", msg);
                List<ClassBean> list = new Gson().fromJson(msg, new TypeToken<List<ClassBean>>() {
                }.getType());

                classNameList = new ArrayList<>();
                classIdList = new ArrayList<>();
                // Names and ids are filled in parallel, so index i in each refers to the same
                // class; a null parse result leaves both lists empty and the pager is never built.
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        classNameList.add(list.get(i).getClassName());
                        classIdList.add(list.get(i).getClassId());
                    }
                    initData();
                }
            }
        }, RecommendPersonActivity.this, map);
        HttpManager.getInstance().doHttpDeal(classListApi);
    }

    private void initData() {
        // Starts empty here, which also discards any earlier selection if this runs again.
        selectStudentList = new ArrayList<>();
        List<MessageStudentChooseFragment> fragments = new ArrayList<>();

        for (int i = 0; i < classNameList.size(); i++) {
            MessageStudentChooseFragment fragment = new MessageStudentChooseFragment();
            // Each page gets the class id at the same index as its tab title in classNameList.
            fragment.setClassId(classIdList.get(i));
            fragments.add(fragment);
        }
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), classNameList);
        myPagerAdapter.setList(fragments);
        vp.setAdapter(myPagerAdapter);
        // Keeps every page alive while swiping, so no class page is destroyed; with 4 classes the
        // limit is 3, covering all other pages. For 0 or 1 classes the value falls below 1 and
        // ViewPager uses its default instead.
        vp.setOffscreenPageLimit(fragments.size() - 1);
        // 添加tabs
        tab.setupWithViewPager(vp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl:
                // The null check covers taps before the class list has loaded; an empty selection
                // opens no dialog.
                if (selectStudentList != null && selectStudentList.size() > 0) {
                    showDialog();
                }
                break;
            case R.id.commendTv:
            case R.id.commendTvDialog:
                // Only the user ids of the selected students are sent, as strings; for example ids
                // 12 and 30 become "12" and "30".
                if (selectStudentList.size() > 0) {
                    List<String> stringList = new ArrayList<>();
                    for (int i = 0; i < selectStudentList.size(); i++) {
                        stringList.add("" + selectStudentList.get(i).getUserId());
                    }
                    Intent intent = new Intent(this, RecommendCompleteActivity.class);
                    intent.putExtra("type", "recommend");
                    intent.putStringArrayListExtra("bookId", chooseBookList);
                    // The cast holds because stringList was created as an ArrayList.
                    intent.putStringArrayListExtra("studentId", (ArrayList<String>) stringList);
                    startActivity(intent);
                }
                break;
            case R.id.clear:
                // Posting on the main thread delivers synchronously, so the subscriber above runs
                // at once and still shows the old count; the labels are therefore rewritten after
                // the list is cleared.
                ModifyInnerMessageStudentEvent event = new ModifyInnerMessageStudentEvent("clearAll");
                EventBus.getDefault().post(event);
                selectStudentList.clear();
                commendTv.setEnabled(false);
                chooseTv.setText("选中  " + selectStudentList.size() + "  个学生");
                dialogChooseTv.setText("选中  " + selectStudentList.size() + "  个学生");
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    private void showDialog() {
        // A new adapter over the live selection list each time, so the dialog always reflects the
        // current selection.
        adapter = new MyChooseAdapter(this, selectStudentList);
        dialogRecyclerView.setAdapter(adapter);

        dialog.show();

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setWindowAnimations(R.style.popwin_anim_style); // 添加动画
        WindowManager windowManager = getWindowManager();
        Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用

        int width = d.getWidth();
        // For example, a display 2000 pixels high gives 800.
        int height = (int) (d.getHeight() * 0.4); // 高度设置为屏幕的0.4

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Three or more rows get the fixed 40% height; fewer rows just wrap their content.
        if (selectStudentList.size() >= 3) {
            lp.height = height;
        } else {
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        }
        lp.width = width; // 宽度设置为屏幕(充满)

        // Anchors the full-width dialog to the bottom edge of the screen.
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    // viewpager适配器
    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Set through setList after construction; getCount reports zero while it is null, and
         * titles needs at least as many entries as this list.
         */
        private List<MessageStudentChooseFragment> list;
        private List<String> titles;

        public MyPagerAdapter(FragmentManager fm, List<String> titles) {
            super(fm);
            this.titles = titles;
        }

        public void setList(List<MessageStudentChooseFragment> list) {
            this.list = list;
        }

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


    /**
     * Lists the selected students in the dialog and lets each be removed individually.
     */
    public class MyChooseAdapter extends RecyclerView.Adapter<MyChooseAdapter.MyViewHolder> {
        private Context context;
        private List<StudentBean> choseList;

        public MyChooseAdapter(Context context, List<StudentBean> choseList) {
            this.context = context;
            // Stores the caller's list itself, so removing here also removes from
            // selectStudentList.
            this.choseList = choseList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.item_choose_book, parent, false);

            return new MyViewHolder(view);
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // Copy of the bound position that the delete listener captures; it goes stale after
            // removals unless the row is rebound, which the range refresh below arranges.
            int pos = position;
            holder.bookName.setText(choseList.get(position).getName());

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts "clearOne" carrying the student being removed before removing it
                    // locally.
                    ModifyInnerMessageStudentEvent event = new ModifyInnerMessageStudentEvent("clearOne");
                    event.setStudentBean(choseList.get(pos));
                    EventBus.getDefault().post(event);
                    choseList.remove(pos);
                    //局部刷新
                    notifyItemRemoved(pos);
                    //刷新后续条目，使其绑定的位置随之更新
                    if (pos != choseList.size()) {
                        // Rebinds every row after the removed one so its listener captures its new
                        // position; for example, with 5 rows, deleting row 1 leaves 4 and rebinds
                        // rows 1 to 3. Deleting the last row needs no rebind.
                        notifyItemRangeChanged(pos, getItemCount() - pos);
                    }

                    chooseTv.setText("选中  " + choseList.size() + "  个学生");
                    dialogChooseTv.setText("选中  " + choseList.size() + "  个学生");
                    // At zero the dialog closes and recommending is disabled; dropping below three
                    // rows removes the fixed 40% height that showDialog set.
                    if (choseList.size() == 0) {
                        commendTv.setEnabled(false);
                        dialog.dismiss();

                    } else if (choseList.size() < 3) {
                        Window dialogWindow = dialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        dialogWindow.setAttributes(lp);
                    }

                }
            });
        }


        @Override
        public int getItemCount() {
            return choseList != null ? choseList.size() : 0;
        }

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
