/*
 * Lists only the one-time tasks (taskTimes of 1) from a task list and shows each one as a name
 * plus a state image chosen from status, tasktype and taskreward. Rows with status 3 get a click
 * listener that calls receiveWeb. That method posts the task's ids and reward through
 * TaskRewardApi, and on success it marks the task as status 4 and rebinds the row, so the row
 * shows the finished image and has no listener. The filtered list is built once in the
 * constructor, and after that the adapter alone owns and changes it.
 */
package com.pelnevo.farmer.adapter.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevo.farmer.R;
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

public class MissionSystemAdapter extends RecyclerView.Adapter<MissionSystemAdapter.MyViewHolder> {
    private Context context;
    /**
     * The list is new, but its elements are the caller's TaskBean objects, so the status set in
     * receiveWeb is visible to anyone else holding them.
     */
    private List<TaskBean> oneTimeList;


    /**
     * list must not be null, because its size is read directly. Example: tasks with taskTimes 1,
     * 3, 1 yield a two-row adapter holding the first and third.
     */
    public MissionSystemAdapter(Context context, List<TaskBean> list) {
        this.context = context;
        oneTimeList = new ArrayList<>();
        for (int i=0;i<list.size();i++){
            if(list.get(i).getTaskTimes()==1){
                oneTimeList.add(list.get(i));
            }
        }

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Tablets use item_mission_system_pad; both layouts must have the mission_name and
        // mission_background ids.
        if(Utils.isPad(context)){
            return new MissionSystemAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mission_system_pad, parent, false));
        }else {
            return new MissionSystemAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mission_system, parent, false));
        }
    }


    @Override
    public void onBindViewHolder(@NonNull MissionSystemAdapter.MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        holder.missionName.setText(oneTimeList.get(position).getTaskdescribe());
        //现根据status判断按钮样式
        if (oneTimeList.get(position).getStatus() == 1) {//不可领取
            // Types 6, 16 and 17 each map to one image. Type 8 has an image only for reward 10,
            // type 12 for rewards 10, 20, 40 or 60, and type 20 reuses the 60 image. A type or
            // reward not listed sets no image. The same table is repeated below with the "can" and
            // "finish" images.
            if (oneTimeList.get(position).getTasktype()==6){
                holder.stateBtn.setImageResource(R.mipmap.blue_day_no);
            }else if (oneTimeList.get(position).getTasktype()==8){
                if(oneTimeList.get(position).getTaskreward()==10){
                    holder.stateBtn.setImageResource(R.mipmap.purple_no_10);
                }
            }else if (oneTimeList.get(position).getTasktype()==12){
                if(oneTimeList.get(position).getTaskreward()==10){
                    holder.stateBtn.setImageResource(R.mipmap.purple_no_10);
                }else if(oneTimeList.get(position).getTaskreward()==20){
                    holder.stateBtn.setImageResource(R.mipmap.purple_no_20);
                }else if(oneTimeList.get(position).getTaskreward()==40){
                    holder.stateBtn.setImageResource(R.mipmap.purple_no_40);
                }else if(oneTimeList.get(position).getTaskreward()==60){
                    holder.stateBtn.setImageResource(R.mipmap.purple_no_60);
                }
            }else if (oneTimeList.get(position).getTasktype()==16){
                holder.stateBtn.setImageResource(R.mipmap.blue_no);
            }else if (oneTimeList.get(position).getTasktype()==17){
                holder.stateBtn.setImageResource(R.mipmap.orange_no);
            }else if (oneTimeList.get(position).getTasktype()==20){
                holder.stateBtn.setImageResource(R.mipmap.purple_no_60);
            }
            // Clearing the listener matters because holders are recycled and could still carry a
            // claim listener from an earlier status 3 row.
            holder.stateBtn.setOnClickListener(null);
        } else if (oneTimeList.get(position).getStatus() == 3) {//可领取
            if (oneTimeList.get(position).getTasktype()==6){
                holder.stateBtn.setImageResource(R.mipmap.blue_day_can);
            }else  if (oneTimeList.get(position).getTasktype()==8){
                if(oneTimeList.get(position).getTaskreward()==10){
                    holder.stateBtn.setImageResource(R.mipmap.purple_can_10);
                }
            }else if (oneTimeList.get(position).getTasktype()==12){
                if(oneTimeList.get(position).getTaskreward()==10){
                    holder.stateBtn.setImageResource(R.mipmap.purple_can_10);
                }else if(oneTimeList.get(position).getTaskreward()==20){
                    holder.stateBtn.setImageResource(R.mipmap.purple_can_20);
                }else if(oneTimeList.get(position).getTaskreward()==40){
                    holder.stateBtn.setImageResource(R.mipmap.purple_can_40);
                }else if(oneTimeList.get(position).getTaskreward()==60){
                    holder.stateBtn.setImageResource(R.mipmap.purple_can_60);
                }
            }else if (oneTimeList.get(position).getTasktype()==16){
                holder.stateBtn.setImageResource(R.mipmap.blue_can);
            }else if (oneTimeList.get(position).getTasktype()==17){
                holder.stateBtn.setImageResource(R.mipmap.orange_can);
            }else if (oneTimeList.get(position).getTasktype()==20){
                holder.stateBtn.setImageResource(R.mipmap.purple_can_60);
            }
            // Position is captured at bind time, and receiveWeb reads the task at that index when
            // the image is tapped.
            holder.stateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    receiveWeb(position);
                }
            });
        } else if (oneTimeList.get(position).getStatus() == 4) {//已领取
            if (oneTimeList.get(position).getTasktype()==6){
                holder.stateBtn.setImageResource(R.mipmap.blue_day_finish);
            }else if (oneTimeList.get(position).getTasktype()==8){
                if(oneTimeList.get(position).getTaskreward()==10){
                    holder.stateBtn.setImageResource(R.mipmap.purple_finish_10);
                }
            }else if (oneTimeList.get(position).getTasktype()==12){
                if(oneTimeList.get(position).getTaskreward()==10){
                    holder.stateBtn.setImageResource(R.mipmap.purple_finish_10);
                }else if(oneTimeList.get(position).getTaskreward()==20){
                    holder.stateBtn.setImageResource(R.mipmap.purple_finish_20);
                }else if(oneTimeList.get(position).getTaskreward()==40){
                    holder.stateBtn.setImageResource(R.mipmap.purple_finish_40);
                }else if(oneTimeList.get(position).getTaskreward()==60){
                    holder.stateBtn.setImageResource(R.mipmap.purple_finish_60);
                }
            }else if (oneTimeList.get(position).getTasktype()==16){
                holder.stateBtn.setImageResource(R.mipmap.blue_finish);
            }else if (oneTimeList.get(position).getTasktype()==17){
                holder.stateBtn.setImageResource(R.mipmap.orange_finish);
            }else if (oneTimeList.get(position).getTasktype()==20){
                holder.stateBtn.setImageResource(R.mipmap.purple_finish_60);
            }
            // Cleared for the same recycling reason as the status 1 branch, so a claimed task
            // cannot be claimed again from this row.
            holder.stateBtn.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return oneTimeList == null ? 0 : oneTimeList.size();
    }


    /**
     * Holder with the task text and the image that serves as the state button.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView missionName;
        private ImageView stateBtn;

        public MyViewHolder(View itemView) {
            super(itemView);
            missionName = itemView.findViewById(R.id.mission_name);
            stateBtn = itemView.findViewById(R.id.mission_background);
        }
    }


    /**
     * Claims the reward of the task at position. A user whose stored phone number is empty gets a
     * toast and no request is sent.
     */
    public void receiveWeb(final int position) {
        if (TextUtils.isEmpty(UserUtils.getInstance().getUser().getPhone())) {
            ToastUtils.show("您还未绑定手机号，请在安全中心绑定后再继续操作");
        } else {
            // Every value is sent as a string by concatenating it with "", e.g. reward 20 becomes
            // "20".
            HashMap<String, Object> map = new HashMap<>();
            map.put("taskId", "" + oneTimeList.get(position).getTaskId());
            map.put("taskType", "" + oneTimeList.get(position).getTasktype());
            map.put("award", "" + oneTimeList.get(position).getTaskreward());
            map.put("taskDetailId", "" + oneTimeList.get(position).getTaskDetailId());
            // context must be an RxAppCompatActivity, since it is cast here to tie the request to
            // that activity.
            TaskRewardApi api = new TaskRewardApi(new HttpOnNextListener<String>() {
                @Override
                public void onNext(String o) {
                    LogUtils.printHttpLog("领取任务奖励", o);
                    // Status 4 marks the task as claimed, and notifyItemChanged rebinds only this
                    // row, which then takes the finished image and drops its listener.
                    oneTimeList.get(position).setStatus(4);
                    notifyItemChanged(position);
                }
            }, (RxAppCompatActivity) context, map);
            // The request shows a progress indicator and cannot be cancelled.
            api.setShowProgress(true);
            api.setCancel(false);
            HttpManager.getInstance().doHttpDeal(api);
        }
    }
}
