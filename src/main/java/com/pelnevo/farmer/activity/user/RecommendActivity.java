/*
 * Shows one of two lists, recommended reading or authorized reading, in the R.id.frame container,
 * switched by two radio buttons. recommendListIn and accreditListIn each hide whichever fragments
 * exist and then show or lazily add their own, so only one is visible at a time. Both fragments
 * are tagged, so a recreated activity reuses the ones the fragment manager kept. The recommend
 * label opens ChineseBookActivity, and its "type" extra follows the currently checked tab.
 */
package com.pelnevo.farmer.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.bookCity.ChineseBookActivity;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.fragment.user.AccreditFragment;
import com.pelnevo.farmer.fragment.user.RecommendFragment;
import com.pelnevo.farmer.utils.StatusBarUtil;

/*推荐阅读*/
public class RecommendActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIv;

    private TextView recommend;
    private RadioButton readBtn,accreditBtn;
    private com.pelnevo.farmer.fragment.user.RecommendFragment recommendFragment;
    private com.pelnevo.farmer.fragment.user.AccreditFragment accreditFragment;
    private FragmentManager fragmentManager;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        fragmentManager = getSupportFragmentManager();
        // Looking fragments up by tag picks up instances restored after recreation, so the null
        // checks below do not add a second copy over them.
        recommendFragment = (RecommendFragment) fragmentManager.findFragmentByTag("recommend");
        accreditFragment = (AccreditFragment) fragmentManager.findFragmentByTag("accredit");
        initView();
        initData();
        // Runs after initView so readBtn and recommend exist; the recommend tab is the default
        // selection.
        recommendListIn();
    }
    private void initView(){
        backIv = (ImageView) findViewById(R.id.backIv);
        recommend = (TextView) findViewById(R.id.recommend);
        readBtn = (RadioButton) findViewById(R.id.readBtn);
        accreditBtn = (RadioButton) findViewById(R.id.accreditBtn);
    }

    private void initData(){
        backIv.setOnClickListener(this);
        recommend.setOnClickListener(this);
        readBtn.setOnClickListener(this);
        accreditBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backIv:
               finish();
                break;
            case R.id.recommend:
                Intent intent ;
                // The checked tab decides the type extra: "recommend" when readBtn is checked,
                // otherwise "accredit".
                if (readBtn.isChecked()){
                    intent = new Intent(RecommendActivity.this, ChineseBookActivity.class);
                    intent.putExtra("type","recommend");//recommend是推荐 #accredit是授权
                }else{
                     intent = new Intent(RecommendActivity.this, ChineseBookActivity.class);
                    intent.putExtra("type","accredit");//recommend是推荐 #accredit是授权
                }
                startActivity(intent);
                break;
            case R.id.readBtn:
                recommendListIn();
                break;
            case R.id.accreditBtn:
                accreditListIn();
                break;
        }
    }

    /*
        * 推荐和授权的fragment
        * */
    public void recommendListIn() {
        // Checking the button here keeps the radio state in sync even when this is called from
        // onCreate rather than by a tap.
        readBtn.setChecked(true);
        recommend.setText(R.string.recommend);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding both first leaves only the fragment shown below visible.
        hideFragments(transaction);

        // The fragment is created on first selection and tagged "recommend" so onCreate and later
        // calls find it instead of adding another.
        if(recommendFragment == null) {
            recommendFragment = new RecommendFragment();
            transaction.add(R.id.frame, recommendFragment, "recommend");
        } else {
            transaction.show(recommendFragment);
        }
        // commitAllowingStateLoss does not throw if called after state was saved, but such a
        // change can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    public void accreditListIn() {
        // Mirrors recommendListIn for the authorized tab, tag "accredit" and the authorized label.
        accreditBtn.setChecked(true);
        recommend.setText(R.string.authorized);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if(accreditFragment == null) {
            accreditFragment = new AccreditFragment();
            transaction.add(R.id.frame, accreditFragment, "accredit");
        } else {
            transaction.show(accreditFragment);
        }
        transaction.commitAllowingStateLoss();
    }
    //选其中一个先隐藏掉
    private void hideFragments(FragmentTransaction transaction) {
        // Either fragment may still be null because each is created only when its tab is first
        // selected.
        if(recommendFragment != null) {
            transaction.hide(recommendFragment);
        }
        if(accreditFragment != null) {
            transaction.hide(accreditFragment);
        }
    }
}
