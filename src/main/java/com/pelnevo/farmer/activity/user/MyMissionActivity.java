/*
 * Shows two mission tabs on one screen by swapping fragments inside R.id.frame. onCreate first
 * looks up fragments by the tags "system" and "read", so fragments that the FragmentManager
 * restored after re-creation are reused rather than added a second time. It then binds the views
 * and opens the system tab. Each tab method hides whichever fragments exist, then either adds its
 * own fragment under its tag or shows the existing one.
 */
package com.pelnevo.farmer.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.fragment.user.ClassMissionFragment;
import com.pelnevo.farmer.fragment.user.SystemMissionFragment;
import com.pelnevo.farmer.utils.StatusBarUtil;

public class MyMissionActivity extends BaseActivity implements View.OnClickListener{
    private TextView pageName ;
    private ImageView backIv , iv ;
    private RadioButton systemBtn , readBtn ;
    private FragmentManager supportFragmentManager;
    private SystemMissionFragment systemMissionFragment;
    private ClassMissionFragment classMissionFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mission);
        StatusBarUtil.setStatusBarColor(this , getResources().getColor(R.color.homeyes));
        supportFragmentManager = getSupportFragmentManager();
        // These are non-null only when re-creation restored the fragments; otherwise the tab
        // methods create them.
        systemMissionFragment = (SystemMissionFragment) supportFragmentManager.findFragmentByTag("system");
        classMissionFragment = (ClassMissionFragment) supportFragmentManager.findFragmentByTag("read");
        initView();
        initData();
    }

    private void initView() {
        pageName = (TextView) findViewById(R.id.nameTv);
        backIv = (ImageView) findViewById(R.id.backIv);
        iv = (ImageView) findViewById(R.id.searchIv);
        systemBtn = (RadioButton) findViewById(R.id.system);
        readBtn = (RadioButton)findViewById(R.id.read);
    }

    private void initData() {
        pageName.setText("我的任务");
        // Hides the searchIv icon on this page.
        iv.setVisibility(View.GONE);
        backIv.setOnClickListener(this);
        systemBtn.setOnClickListener(this);
        readBtn.setOnClickListener(this);

        // Opens the system tab on start. This call does not set the system button's checked state.
        systemIn();
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backIv:
                finish();
                break ;
            case R.id.system:
                systemIn();
                // The tab is switched before the button is checked. Both steps run on every tap,
                // including a tap on the tab already shown.
                systemBtn.setChecked(true);
                break ;
            case R.id.read:
                readIn();
                readBtn.setChecked(true);
                break ;
        }
    }

    public void systemIn(){
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        if (systemMissionFragment == null) {
            systemMissionFragment = new SystemMissionFragment();
            // The tag lets onCreate find this fragment again after re-creation. The class tab uses
            // "read" the same way.
            fragmentTransaction.add(R.id.frame, systemMissionFragment, "system");
        } else {
            fragmentTransaction.show(systemMissionFragment);
        }
        // commitAllowingStateLoss lets the switch go through after state has been saved, though
        // the change may then be missing from that saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void readIn(){
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        if (classMissionFragment == null) {
            classMissionFragment = new ClassMissionFragment();
            fragmentTransaction.add(R.id.frame, classMissionFragment, "read");
        } else {
            fragmentTransaction.show(classMissionFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Hides only fragments that have been created; a null field means that tab has not been opened
     * or restored.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (classMissionFragment != null) {
            transaction.hide(classMissionFragment);
        }
        if (systemMissionFragment != null) {
            transaction.hide(systemMissionFragment);
        }
    }

}
