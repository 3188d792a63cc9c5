/*
 * Fetches the task list once, when the view is created, and shows it in a grid with a placeholder
 * for a null or empty reply. The grid has four columns on a pad and two elsewhere, and each reply
 * gets a new MissionSystemAdapter. There is no refresh, so a new list only comes with a new view.
 */
package com.pelnevo.farmer.fragment.user;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.adapter.user.MissionSystemAdapter;
import com.pelnevo.farmer.api.user.EveryDayTaskApi;
import com.pelnevo.farmer.bean.TaskBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.Utils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.List;

public class OneTimeFragment extends Fragment {
    private RecyclerView recycler;
    private RelativeLayout replaceRl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_mission_three, container, false);
        recycler = view.findViewById(R.id.recyclerView);
        replaceRl = view.findViewById(R.id.replaceRl);

        // Must run after recycler and replaceRl are found, because the reply callback writes to
        // both.
        missionWeb();
        return view;
    }

    public void missionWeb(){
        HttpOnNextListener onNextListener = new HttpOnNextListener<String>() {
            @Override
            public void onNext(String o) {
                LogUtils.printHttpLog("我的成就",o);
                List<TaskBean> list = new Gson().fromJson(o, new TypeToken<List<TaskBean>>(){}.getType());
                // A null result from Gson and an empty list both end up showing the placeholder.
                if(list != null && list.size() !=0){
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    MissionSystemAdapter adapter = new MissionSystemAdapter(getActivity(),list);
                    // Example: on a pad, 8 tasks fill two rows of 4; on a phone they fill four
                    // rows of 2.
                    if(Utils.isPad(getActivity())){
                        recycler.setLayoutManager(new GridLayoutManager(getActivity(),4));
                    }else{
                        recycler.setLayoutManager(new GridLayoutManager(getActivity(),2));
                    }
                    recycler.setAdapter(adapter);
                }else{
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
            }
        };
        EveryDayTaskApi api = new EveryDayTaskApi(onNextListener, (RxAppCompatActivity) getActivity(),null);
        HttpManager.getInstance().doHttpDeal(api);
    }
}
