/*
 * Switches between two child fragments, a daily list and a one-time list, inside one container
 * using the child fragment manager. Each tab handler marks its own icon and label as selected,
 * hides whichever children exist, then shows its fragment or adds it on first use under a fixed
 * tag. onCreateView looks the children up by those tags first, so fragments restored by the system
 * are reused instead of being added a second time, and it opens on the daily tab.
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

public class SystemMissionFragment extends Fragment implements View.OnClickListener {

    private TextView everyTv, myTv;
    private ImageView everyDayIv, myIv;
    /**
     * The child manager makes the tab fragments belong to this fragment rather than to the
     * activity.
     */
    private FragmentManager supportFragmentManager;
    /**
     * Null until its tab is first opened or it is found by tag after a restore.
     */
    private EverydayFragment everydayFragment;
    private OneTimeFragment oneTimeFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mission_system, container, false);
        supportFragmentManager = getChildFragmentManager();
        everydayFragment = (EverydayFragment) supportFragmentManager.findFragmentByTag("everyday");
        oneTimeFragment = (OneTimeFragment) supportFragmentManager.findFragmentByTag("oneTime");
        everyDayIv = view.findViewById(R.id.everyDayIv);
        everyTv = view.findViewById(R.id.everyTv);
        myIv = view.findViewById(R.id.myIv);
        myTv = view.findViewById(R.id.myTv);
        RelativeLayout everyRl = view.findViewById(R.id.everyRl);
        RelativeLayout myRl = view.findViewById(R.id.myRl);
        everyRl.setOnClickListener(this);
        myRl.setOnClickListener(this);
        // The daily tab is the default each time the view is created.
        everyIn();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.everyRl:
                everyIn();
                break;
            case R.id.myRl:
                myIn();
                break;
        }
    }

    public void everyIn() {
        myIv.setSelected(false);
        myTv.setSelected(false);
        everyDayIv.setSelected(true);
        everyTv.setSelected(true);
        // Hiding both children and then showing one keeps just one visible; the tags used when
        // adding must match the lookups in onCreateView.
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        hideFragments(transaction);
        if (everydayFragment == null) {
            everydayFragment = new EverydayFragment();
            transaction.add(R.id.frameLayout, everydayFragment, "everyday");
        } else {
            transaction.show(everydayFragment);
        }
        // Allows the commit even after the host has saved its state, at the cost that this switch
        // may not be restored.
        transaction.commitAllowingStateLoss();
    }

    public void myIn() {
        everyDayIv.setSelected(false);
        everyTv.setSelected(false);
        myIv.setSelected(true);
        myTv.setSelected(true);
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        hideFragments(transaction);
        if (oneTimeFragment == null) {
            oneTimeFragment = new OneTimeFragment();
            transaction.add(R.id.frameLayout, oneTimeFragment, "oneTime");
        } else {
            transaction.show(oneTimeFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only children that have already been created are hidden, so hide is never called with a null
     * fragment.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (oneTimeFragment != null) {
            transaction.hide(oneTimeFragment);
        }
        if (everydayFragment != null) {
            transaction.hide(everydayFragment);
        }
    }
}
