/*
 * Lists the students of one class, each with a checkbox, and reports selection changes through
 * EventBus. getStudent loads the list for the class id set beforehand and builds the adapter,
 * which tracks the checked state for each user id. Ticking or unticking a box posts an "add" or
 * "cancel" event carrying the student. The fragment also subscribes to the same event type and
 * handles "clearOne" and "clearAll" by resetting the stored state and redrawing the rows. The
 * subscription lasts from onCreate to onDestroy.
 */
package com.pelnevo.farmer.fragment.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.api.user.ClassStudentListApi;
import com.pelnevo.farmer.bean.StudentBean;
import com.pelnevo.farmer.event.ModifyInnerMessageStudentEvent;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageStudentChooseFragment extends Fragment {
    private RecyclerView recycler;
    private RelativeLayout replaceRl;
    private MyAdapter adapter;
    /**
     * Must be set through setClassId before the view is created. A null value is sent as the text
     * "null".
     */
    private Integer classId;

    public void setClassId(Integer classId) {
        this.classId = classId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy. EventBus throws if the same subscriber registers
        // twice, so registering again in onCreateView would fail on view recreation.
        EventBus.getDefault().register(this);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend_person,container,false);
        recycler=view.findViewById(R.id.recyclerView);
        replaceRl=view.findViewById(R.id.replaceRl);
        getStudent();
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyInnerItemEvent(ModifyInnerMessageStudentEvent event){
        // adapter stays null until a non-empty student list arrives, so any earlier events are
        // dropped.
        if (adapter==null){
            return;
        }
        if ("clearOne".equals(event.getAction())){
            // Only the flag is reset. The matching row unticks when it is rebound.
            adapter.getIsSelected().put(event.getStudentBean().getUserId(),false);
            adapter.notifyDataSetChanged();
        }else if ("clearAll".equals(event.getAction())){
            // Emptying the map is enough, because onBindViewHolder puts false back for each row it
            // shows.
            adapter.getIsSelected().clear();
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Sends classId. On a non-empty result it replaces the adapter with a new one, which starts
     * with nothing selected.
     */
    public void getStudent(){
        HashMap<String,Object> map=new HashMap<>();
        map.put("classId",classId+"");
        HttpOnNextListener http=new HttpOnNextListener<String>() {
            @Override
            public void onNext(String o) {
                LogUtils.printHttpLog("查看班级的全部学生",o);
                List<StudentBean> list=new Gson().fromJson(o, new TypeToken<List<StudentBean>>(){}.getType());
                if (list==null || list.size()==0){
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }else {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    adapter=new MyAdapter(getActivity(),list);
                    recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recycler.setAdapter(adapter);
                }
            }
        };
        ClassStudentListApi api=new ClassStudentListApi(http, (RxAppCompatActivity) getActivity(),map);
        HttpManager.getInstance().doHttpDeal(api);
    }
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{
        private Context context;
        private List<StudentBean> list;
        /**
         * Checked state is keyed by user id, not by position, so two rows with the same user id
         * share one state.
         */
        private LinkedHashMap<Integer, Boolean> isSelected;

        public MyAdapter(Context context, List<StudentBean> list) {
            this.context = context;
            this.list = list;
            isSelected=new LinkedHashMap<>();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recommend_person_fragment,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // The row number is 1-based: position 0 shows 1.
            holder.num.setText(""+(position+1));
            holder.classNameTv.setText(list.get(position).getClassName());
            holder.studentNameTv.setText(list.get(position).getName());
            // Putting false here is required. The click handler and the setChecked call below
            // unbox this value and would throw NullPointerException for a missing key.
            if (isSelected.get(list.get(position).getUserId())==null){
                isSelected.put(list.get(position).getUserId(),false);
            }
            // This is a click listener, not a checked-change listener, so the setChecked call at
            // the end of binding never posts an event.
            holder.box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the stored flag and mirrors it on the box. It posts "add" when turning
                    // a box on and "cancel" when turning it off, each carrying the student.
                    if (!isSelected.get(list.get(position).getUserId())){
                        isSelected.put(list.get(position).getUserId(), true);
                        //选中checkBox
                        holder.box.setChecked(true);
                        ModifyInnerMessageStudentEvent event=new ModifyInnerMessageStudentEvent("add");
                        event.setStudentBean(list.get(position));
                        EventBus.getDefault().post(event);
                    }else {
                        isSelected.put(list.get(position).getUserId(), false);
                        holder.box.setChecked(false);
                        ModifyInnerMessageStudentEvent event=new ModifyInnerMessageStudentEvent("cancel");
                        event.setStudentBean(list.get(position));
                        EventBus.getDefault().post(event);
                    }
                }
            });
            // Applied on every bind so a recycled holder shows the state of the student it now
            // shows.
            holder.box.setChecked(isSelected.get(list.get(position).getUserId()));

        }

        /**
         * Returns the live map, so changes made by callers affect what the rows show after the
         * next rebind.
         */
        public HashMap<Integer,Boolean> getIsSelected() {
            return isSelected;
        }

        @Override
        public int getItemCount() {
            return list==null? 0:list.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder{
            private CheckBox box;
            private TextView num;
            private TextView classNameTv;
            private TextView studentNameTv;
            public MyViewHolder(View itemView) {
                super(itemView);
                box=itemView.findViewById(R.id.check_box);
                num=itemView.findViewById(R.id.num_1);
                classNameTv=itemView.findViewById(R.id.className_1);
                studentNameTv=itemView.findViewById(R.id.studentName_1);
            }
        }
    }
}
