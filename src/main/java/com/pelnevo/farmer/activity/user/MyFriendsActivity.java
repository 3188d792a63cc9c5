/*
 * Hosts two tabs, a friend-trends list and a friend list, on one screen by swapping fragments
 * inside R.id.frame. onCreate binds the views, wires the two radio buttons and the back icon to
 * onClick, then opens the trends tab. Each tab method checks its radio button, hides whichever
 * fragments exist, and then either adds its fragment on first use or shows the one already added.
 * Each fragment is therefore created once and stays alive while hidden.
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
import com.pelnevo.farmer.fragment.user.FriendTrendsFragment;
import com.pelnevo.farmer.fragment.user.MyFriendFragment;
import com.pelnevo.farmer.utils.StatusBarUtil;


public class MyFriendsActivity extends BaseActivity  implements View.OnClickListener{
    private RadioButton friendTrends , myFriend ;
    private ImageView backIv ;
    private FragmentManager fragmentManager;
    /**
     * Stays null until its tab is first opened. The null check in friendTrendsIn and myFriendIn
     * uses this to choose between add and show.
     */
    private FriendTrendsFragment friendTrendsFragment;
    private MyFriendFragment myFriendFragment;
    private TextView pageName ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);
        StatusBarUtil.setStatusBarColor(this , getResources().getColor(R.color.homeyes));
        fragmentManager = getSupportFragmentManager();
        initView();
        initData();
        friendTrendsIn();
    }

    public void initView() {
        pageName = findViewById(R.id.nameTv);
        friendTrends = findViewById(R.id.friendTrends);
        myFriend = findViewById(R.id.myFriend);
        backIv = findViewById(R.id.backIv);
    }

    public void initData() {
        pageName.setText("我的好友");

        friendTrends.setOnClickListener(this);
        myFriend.setOnClickListener(this);
        backIv.setOnClickListener(this);
    }

    /**
     * This does not call super, so nothing is written to outState. After re-creation both fragment
     * fields start null, and friendTrendsIn adds a new trends fragment.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.friendTrends:
                friendTrendsIn();
                break ;
            case R.id.myFriend:
                myFriendIn();
                break ;
            case R.id.backIv:
                finish();
                break ;
        }

    }

    public void friendTrendsIn(){
        // Checking the button here keeps the radio group in step when this runs from onCreate
        // rather than from a tap.
        friendTrends.setChecked(true);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Hiding runs before the add or show, so only the chosen fragment ends up visible.
        hideFragments(fragmentTransaction);
        if (friendTrendsFragment == null) {
            friendTrendsFragment = new FriendTrendsFragment();
            fragmentTransaction.add(R.id.frame, friendTrendsFragment);
        } else {
            fragmentTransaction.show(friendTrendsFragment);
        }
        // commitAllowingStateLoss lets the switch go through even after state has been saved,
        // though the change may then be missing from that saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }


    public void myFriendIn(){
        myFriend.setChecked(true);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        if (myFriendFragment == null) {
            myFriendFragment = new MyFriendFragment();
            fragmentTransaction.add(R.id.frame, myFriendFragment);
        } else {
            fragmentTransaction.show(myFriendFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Hides only fragments that have been created; a null field means that tab was never opened.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (friendTrendsFragment != null) {
            transaction.hide(friendTrendsFragment);
        }
        if (myFriendFragment != null) {
            transaction.hide(myFriendFragment);
        }
    }

}
