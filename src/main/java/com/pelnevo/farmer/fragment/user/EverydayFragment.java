/*
 * Loads the user's daily tasks from the server and shows them as a grid of task cards, each with a
 * state image that can also be tapped to claim a reward. onCreateView binds the views and starts
 * the request. The response is parsed from JSON into TaskBean objects and handed to the inner
 * adapter, which keeps only tasks whose task times value is 0. Tapping a claimable card sends a
 * reward request, and on success that task is marked finished and its card is redrawn. The host
 * activity must be an RxAppCompatActivity, because both requests cast to it.
 */
package com.pelnevo.farmer.fragment.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.api.user.EveryDayTaskApi;
import com.pelnevo.farmer.api.user.TaskRewardApi;
import com.pelnevo.farmer.bean.TaskBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.pelnevo.farmer.utils.Utils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EverydayFragment extends Fragment {
    /**
     * Grid of task cards, shown only when the response holds at least one task.
     */
    private RecyclerView recycler;
    /**
     * Placeholder layout shown instead of the grid when the response is null or empty.
     */
    private RelativeLayout replaceRl;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_mission_three,container,false);
        recycler=view.findViewById(R.id.recyclerView);
        replaceRl=view.findViewById(R.id.replaceRl);
        // The request is sent on every view creation, so recreating the view reloads the tasks.
        // Results arrive later through the listener in missionWeb.
        missionWeb();
        return view;
    }
    /**
     * Sends the daily task request and, on success, switches between the placeholder and the grid.
     * A new adapter and layout manager are built for each response, so calling this again replaces
     * the previous list rather than merging with it.
     */
    public void missionWeb(){
        HttpOnNextListener<String> http=new HttpOnNextListener<String>() {
            @Override
            public void onNext(String o) {
                LogUtils.printHttpLog("日常任务",o);
                // Gson returns null for an empty body, and the next check treats that the same as
                // an empty list.
                List<TaskBean> list=new Gson().fromJson(o, new TypeToken<List<TaskBean>>(){}.getType());
                if (list==null || list.size()==0){
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }else {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    EveryDayAdapter adapter=new EveryDayAdapter(getActivity(),list);
                    // Tablets get four columns and other devices get two.
                    if (Utils.isPad(getActivity())){
                        recycler.setLayoutManager(new GridLayoutManager(getActivity(),4));
                    }else {
                        recycler.setLayoutManager(new GridLayoutManager(getActivity(),2));
                    }
                    recycler.setAdapter(adapter);
                }
            }
        };
        // Passing null sends no parameters. The cast throws ClassCastException if the host is not
        // an RxAppCompatActivity.
        EveryDayTaskApi api=new EveryDayTaskApi(http, (RxAppCompatActivity) getActivity(),null);
        HttpManager.getInstance().doHttpDeal(api);
    }
    /**
     * Renders the filtered task list. It holds its own new ArrayList, so the list parsed by the
     * fragment is left unchanged.
     */
    public class EveryDayAdapter extends RecyclerView.Adapter<EveryDayAdapter.MyViewHolder>{
        private Context context;
        private List<TaskBean> everyList;

        /**
         * Copies only entries whose getTaskTimes() is 0. For example, tasks with times 0, 2 and 0
         * give two cards. The input list must not be null.
         */
        public EveryDayAdapter(Context context, List<TaskBean> everyList) {
            this.context = context;
            this.everyList = new ArrayList<>();
            for (int i = 0; i <everyList.size() ; i++) {
                if (everyList.get(i).getTaskTimes() == 0) {
                    this.everyList.add(everyList.get(i));
                }
            }
        }



        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Picks the tablet or phone item layout using the same check as the column count, so
            // the card layout matches the grid.
            if (Utils.isPad(context)){
                return new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_mission_system_pad,parent,false));
            }else {
                return new MyViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_mission_system,parent,false));
            }
        }

        /**
         * Chooses the state image from the status, then the task type, then the reward. Status 1
         * uses the "no" images with no click handler, status 3 uses the "can" images with a claim
         * handler, and status 4 uses the "finish" images with no handler. For example, status 3,
         * type 12 and reward 40 shows purple_can_40 and claims the reward on tap.
         */
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.missionName.setText(everyList.get(position).getTaskdescribe());
            if ( everyList.get(position).getStatus()==1){
                if (everyList.get(position).getTasktype()==6 ){
                    holder.stateBtn.setImageResource(R.mipmap.blue_day_no);
                }else if (everyList.get(position).getTasktype()==8 ){
                    if (everyList.get(position).getTaskreward()==10){
                        holder.stateBtn.setImageResource(R.mipmap.purple_no_10);
                    }
                }else if (everyList.get(position).getTasktype()==12 ){
                    if (everyList.get(position).getTaskreward()==10){
                        holder.stateBtn.setImageResource(R.mipmap.purple_no_10);
                    }else if (everyList.get(position).getTaskreward()==20){
                        holder.stateBtn.setImageResource(R.mipmap.purple_no_20);
                    }else if (everyList.get(position).getTaskreward()==40){
                        holder.stateBtn.setImageResource(R.mipmap.purple_no_40);
                    }else if (everyList.get(position).getTaskreward()==60){
                        holder.stateBtn.setImageResource(R.mipmap.purple_no_60);
                    }
                }else if (everyList.get(position).getTasktype()==16 ){
                    holder.stateBtn.setImageResource(R.mipmap.blue_no);
                }else if (everyList.get(position).getTasktype()==17 ){
                    holder.stateBtn.setImageResource(R.mipmap.orange_no);
                }else if (everyList.get(position).getTasktype() == 20){
                    holder.stateBtn.setImageResource(R.mipmap.purple_no_60);
                }

                // Holders are recycled, so the listener must be cleared. Otherwise a holder that
                // once showed a claimable task would keep its claim handler.
                holder.stateBtn.setOnClickListener(null);
            }else if ( everyList.get(position).getStatus()==3){
                if (everyList.get(position).getTasktype()==6 ){
                    holder.stateBtn.setImageResource(R.mipmap.blue_day_can);
                }else if (everyList.get(position).getTasktype()==8 ){
                    if (everyList.get(position).getTaskreward()==10){
                        holder.stateBtn.setImageResource(R.mipmap.purple_can_10);
                    }
                }else if (everyList.get(position).getTasktype()==12 ){
                    if (everyList.get(position).getTaskreward()==10){
                        holder.stateBtn.setImageResource(R.mipmap.purple_can_10);
                    }else if (everyList.get(position).getTaskreward()==20){
                        holder.stateBtn.setImageResource(R.mipmap.purple_can_20);
                    }else if (everyList.get(position).getTaskreward()==40){
                        holder.stateBtn.setImageResource(R.mipmap.purple_can_40);
                    }else if (everyList.get(position).getTaskreward()==60){
                        holder.stateBtn.setImageResource(R.mipmap.purple_can_60);
                    }
                }else if (everyList.get(position).getTasktype()==16 ){
                    holder.stateBtn.setImageResource(R.mipmap.blue_can);
                }else if (everyList.get(position).getTasktype()==17 ){
                    holder.stateBtn.setImageResource(R.mipmap.orange_can);
                }else if (everyList.get(position).getTasktype() == 20){
                    holder.stateBtn.setImageResource(R.mipmap.purple_can_60);
                }
                // position is captured at bind time, and the tap claims the task at that index of
                // everyList.
                holder.stateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        receiveWeb(position);
                    }
                });
            }else if (everyList.get(position).getStatus()==4){
                if (everyList.get(position).getTasktype()==6 ){
                    holder.stateBtn.setImageResource(R.mipmap.blue_day_finish);
                }else if (everyList.get(position).getTasktype()==8 ){
                    if (everyList.get(position).getTaskreward()==10){
                        holder.stateBtn.setImageResource(R.mipmap.purple_finish_10);
                    }
                }else if (everyList.get(position).getTasktype()==12 ){
                    if (everyList.get(position).getTaskreward()==10){
                        holder.stateBtn.setImageResource(R.mipmap.purple_finish_10);
                    }else if (everyList.get(position).getTaskreward()==20){
                        holder.stateBtn.setImageResource(R.mipmap.purple_finish_20);
                    }else if (everyList.get(position).getTaskreward()==40){
                        holder.stateBtn.setImageResource(R.mipmap.purple_finish_40);
                    }else if (everyList.get(position).getTaskreward()==60){
                        holder.stateBtn.setImageResource(R.mipmap.purple_finish_60);
                    }
                }else if (everyList.get(position).getTasktype()==16 ){
                    holder.stateBtn.setImageResource(R.mipmap.blue_finish);
                }else if (everyList.get(position).getTasktype()==17 ){
                    holder.stateBtn.setImageResource(R.mipmap.orange_finish);
                }else if (everyList.get(position).getTasktype() == 20){
                    holder.stateBtn.setImageResource(R.mipmap.purple_finish_60);
                }
                holder.stateBtn.setOnClickListener(null);
            }

        }

        @Override
        public int getItemCount() {
            // Counts the filtered list, not the full server response.
            return everyList==null? 0:everyList.size() ;
        }

        /**
         * Holds the task text and the state image, which also acts as the claim button.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder{
            private TextView missionName;
            private ImageView stateBtn;
            public MyViewHolder(View itemView) {
                super(itemView);
                missionName=itemView.findViewById(R.id.mission_name);
                stateBtn=itemView.findViewById(R.id.mission_background);
            }
        }
        /**
         * Claims the reward for the task at position. If the current user has no phone number, it
         * shows a toast and stops. Otherwise it sends the task id, type, reward and detail id as
         * strings.
         */
        public void receiveWeb(final int position){
            if (TextUtils.isEmpty(UserUtils.getInstance().getUser().getPhone())) {
                ToastUtils.show("您还未绑定手机号，请在安全中心绑定后再继续操作");
                return;
            }
            HashMap<String,Object> map=new HashMap<>();
            map.put("taskId",everyList.get(position).getTaskId()+"");
            map.put("taskType",everyList.get(position).getTasktype()+"");
            map.put("award",everyList.get(position).getTaskreward()+"");
            map.put("taskDetailId",everyList.get(position).getTaskDetailId()+"");
            HttpOnNextListener http=new HttpOnNextListener<String>() {
                @Override
                public void onNext(String o) {
                    LogUtils.printHttpLog("领取任务奖励",o);
                    // The local status changes only after success. Setting it to 4 makes the
                    // rebind show the finished image and remove the click handler. On failure
                    // nothing changes, so the card stays claimable.
                    everyList.get(position).setStatus(4);
                    notifyItemChanged(position);
                }
            };
            TaskRewardApi api=new TaskRewardApi(http, (RxAppCompatActivity) context,map);
            // A progress indicator is requested for this call, unlike the list load.
            api.setShowProgress(true);
            api.setCancel(false);
            HttpManager.getInstance().doHttpDeal(api);
        }
    }
}
