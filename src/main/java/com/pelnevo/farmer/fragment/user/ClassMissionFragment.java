/*
 * A two-tab container: tapping readRl or accritRl shows MissionReadFragment or
 * MissionAccreitFragment in frameClass and marks that tab's icon and text as selected. Each child
 * fragment is created the first time its tab is chosen; after that it is hidden and shown, never
 * replaced. The children are first looked up by tag, so any the child FragmentManager already
 * holds are reused rather than added again. The read tab is selected on every onCreateView.
 */
package com.pelnevo.farmer.fragment.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnevo.farmer.R;

public class ClassMissionFragment extends Fragment implements View.OnClickListener {

    private ImageView readIv;
    private TextView readTv;
    private ImageView accritIv;
    private TextView accritTv;
    private FragmentManager fragmentManager;
    private MissionReadFragment missionReadFragment;
    private MissionAccreitFragment missionAccreitFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mission_read, container, false);


        fragmentManager = getChildFragmentManager();
        // These tags must match the tags used in readIn and accritIn when the fragments are added.
        missionReadFragment = (MissionReadFragment) fragmentManager.findFragmentByTag("missionRead");
        missionAccreitFragment = (MissionAccreitFragment) fragmentManager.findFragmentByTag("missionAccreit");
        readIv = (ImageView) view.findViewById(R.id.readIv);
        readTv = (TextView) view.findViewById(R.id.readTv);
        accritIv = (ImageView) view.findViewById(R.id.accritIv);
        accritTv = (TextView) view.findViewById(R.id.accritTv);

        RelativeLayout readRl = (RelativeLayout) view.findViewById(R.id.readRl);
        RelativeLayout accritRl = (RelativeLayout) view.findViewById(R.id.accritRl);

        readRl.setOnClickListener(this);
        accritRl.setOnClickListener(this);

        readIn();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.readRl:
                //阅读
                readIn();
                break;
            case R.id.accritRl:
                //授权阅读
                accritIn();
                break;
        }
    }

    public void readIn() {
        readIv.setSelected(true);
        readTv.setSelected(true);
        accritIv.setSelected(false);
        accritTv.setSelected(false);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Both existing children are hidden, and then the chosen one is shown or added in the same
        // transaction, so only one of them is visible.
        hideFragments(fragmentTransaction);

        if (missionReadFragment == null) {
            missionReadFragment = new MissionReadFragment();
            fragmentTransaction.add(R.id.frameClass, missionReadFragment, "missionRead");
        } else {
            fragmentTransaction.show(missionReadFragment);
        }
        // commitAllowingStateLoss still commits after the state has been saved; the change may be
        // lost if that state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void accritIn() {
        readIv.setSelected(false);
        readTv.setSelected(false);
        accritIv.setSelected(true);
        accritTv.setSelected(true);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (missionAccreitFragment == null) {
            missionAccreitFragment = new MissionAccreitFragment();
            transaction.add(R.id.frameClass, missionAccreitFragment, "missionAccreit");
        } else {
            transaction.show(missionAccreitFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private void  hideFragments(FragmentTransaction transaction) {

        // A child that has not been created yet has nothing to hide, hence the null checks.
        if (missionReadFragment != null) {
            transaction.hide(missionReadFragment);
        }
        if (missionAccreitFragment != null) {
            transaction.hide(missionAccreitFragment);
        }
    }
}
