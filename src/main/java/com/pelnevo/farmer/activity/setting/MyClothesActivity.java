/*
 * Offers four mutually exclusive radio buttons, two under person and two under child, plus a back
 * icon, all handled by one onClick. Whichever option is tapped, the four buttons are set so only
 * that one is checked, and HomeActivity is restarted as the root of a new task. Nothing in this
 * class stores which option was picked, so each new instance starts with personOne checked through
 * intiData.
 */
package com.pelnevo.farmer.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.utils.StatusBarUtil;

/**
 * 服装设置类
 */
public class MyClothesActivity extends BaseActivity implements View.OnClickListener {

    private RadioButton personOne;
    private RadioButton personTwo;
    private RadioButton childOne;
    private RadioButton childTwo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_clothes);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));

        ImageView backIv = findViewById(R.id.backIv);

        personOne = findViewById(R.id.personOne);
        personTwo = findViewById(R.id.personTwo);
        childOne = findViewById(R.id.childOne);
        childTwo = findViewById(R.id.childTwo);

        backIv.setOnClickListener(this);
        personOne.setOnClickListener(this);
        personTwo.setOnClickListener(this);
        childOne.setOnClickListener(this);
        childTwo.setOnClickListener(this);

        // intiData must run after the four findViewById calls above, since it dereferences those
        // fields.
        intiData();
    }

    /**
     * 设置默认选中项
     */
    private void intiData() {

        // These defaults ignore any earlier choice: personOne is checked and the other three are
        // cleared every time this screen is created.
        personOne.setChecked(true);
        personTwo.setChecked(false);
        childOne.setChecked(false);
        childTwo.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            // Each option case sets all four buttons explicitly so exactly one stays checked,
            // without relying on how the buttons are grouped in the layout.
            case R.id.personOne:
                personOne.setChecked(true);
                personTwo.setChecked(false);
                childOne.setChecked(false);
                childTwo.setChecked(false);
                Intent intent = new Intent(this, HomeActivity.class);
                // CLEAR_TASK needs NEW_TASK to take effect. Together they finish every activity in
                // the current task, this one included, leaving HomeActivity as the only screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.personTwo:
                personOne.setChecked(false);
                personTwo.setChecked(true);
                childOne.setChecked(false);
                childTwo.setChecked(false);
                Intent intent1 = new Intent(this, HomeActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                break;
            case R.id.childOne:
                personOne.setChecked(false);
                personTwo.setChecked(false);
                childOne.setChecked(true);
                childTwo.setChecked(false);
                Intent intent2 = new Intent(this, HomeActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                break;
            case R.id.childTwo:
                personOne.setChecked(false);
                personTwo.setChecked(false);
                childOne.setChecked(false);
                childTwo.setChecked(true);
                Intent intent3 = new Intent(this, HomeActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent3);
                break;
        }
    }
}
