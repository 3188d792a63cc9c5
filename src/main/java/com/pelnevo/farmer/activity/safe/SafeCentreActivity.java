/*
 * Shows a security centre screen with three rows: change login password, bind email and bind
 * phone. Each row opens PasswordPagesActivity with a "type" extra that picks the page. initLayout
 * sets up the email and phone rows. A bound value is shown with an "update" label, and an empty
 * one is hidden behind a "binding" label. initLayout runs once from the cached user in onCreate,
 * and again each time a UserRefreshEvent carrying a user arrives on the main thread. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy, so refreshes reach it only
 * while it is alive.
 */
package com.pelnevo.farmer.activity.safe;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.event.UserRefreshEvent;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SafeCentreActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backIv;
    private RelativeLayout loadPassword, emailValidate, phoneBinding;
    /**
     * right_2 and right_3 are the action labels of the email row and the phone row; emailTv and
     * phoneTv hold the bound values.
     */
    private TextView emailTv, right_2, phoneTv, right_3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_safe_centre );
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        loadPassword = (RelativeLayout) findViewById( R.id.loadPassword );
        emailValidate = (RelativeLayout) findViewById( R.id.emailValidate );
        phoneBinding = (RelativeLayout) findViewById( R.id.phoneBinding );
        backIv = (ImageView) findViewById( R.id.backIv );
        emailTv = (TextView) findViewById( R.id.emailTv );
        right_2 = (TextView) findViewById( R.id.right_2 );
        phoneTv = (TextView) findViewById( R.id.phoneTv );
        right_3 = (TextView) findViewById( R.id.right_3 );

        // initLayout reads getEmail() and getPhone() from this user, so the cached user must
        // already be non-null when this screen opens.
        initLayout( UserUtils.getInstance().getUser() );
        backIv.setOnClickListener( this );
        loadPassword.setOnClickListener( this );
        emailValidate.setOnClickListener( this );
        phoneBinding.setOnClickListener( this );

        // Registration must stay paired with the unregister in onDestroy, or EventBus keeps a
        // reference to the finished activity.
        EventBus.getDefault().register( this );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserRefreshEvent event) {
        // An event without a user is ignored and the rows keep their last state, since initLayout
        // dereferences its argument.
        if (event.getUserBean() != null) {
            initLayout( event.getUserBean() );
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister( this );
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.loadPassword:
                // TextUtils.isEmpty treats null and "" alike, so a user with phone null and email
                // "" gets the toast and no page opens; one bound value is enough to proceed.
                if (TextUtils.isEmpty(UserUtils.getInstance().getUser().getPhone())
                        &&TextUtils.isEmpty(UserUtils.getInstance().getUser().getEmail())) {
                    ToastUtils.show("请绑定手机号或邮箱后再进行修改密码操作");
                    return;
                }
                Intent intent = new Intent( this, PasswordPagesActivity.class );
                intent.putExtra( "type", PasswordPagesActivity.PAGE_PASSWORD );
                startActivity( intent );
                break;
            case R.id.emailValidate: {
                Intent intent1 = new Intent( this, PasswordPagesActivity.class );
                intent1.putExtra( "type", PasswordPagesActivity.PAGE_EMAIL );
                startActivity( intent1 );
                break;
            }
            case R.id.phoneBinding:{
                Intent intent2 = new Intent( this, PasswordPagesActivity.class );
                intent2.putExtra( "type", PasswordPagesActivity.PAGE_PHONE );
                startActivity( intent2 );

                break;
            }
        }
    }

    /**
     * The branch tests the argument, but the text shown is read again from UserUtils' cached user,
     * so the two must agree for a row's label and value to match.
     */
    private void initLayout(UserBean user) {
        if (TextUtils.isEmpty( user.getEmail() )) {
            right_2.setText( R.string.binding );
            emailTv.setVisibility( View.GONE );
        } else {
            right_2.setText( R.string.update );
            emailTv.setVisibility( View.VISIBLE );
            emailTv.setText( UserUtils.getInstance().getUser().getEmail() );
        }
        if (TextUtils.isEmpty( user.getPhone() )) {
            right_3.setText( R.string.binding );
            phoneTv.setVisibility( View.GONE );
        } else {
            right_3.setText( R.string.update );
            phoneTv.setVisibility( View.VISIBLE );
            phoneTv.setText( UserUtils.getInstance().getUser().getPhone() );
        }
    }
}
