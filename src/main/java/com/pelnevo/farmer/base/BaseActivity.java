/*
 * Base for every activity that extends it: on creation it applies the saved language, locks
 * portrait, refreshes the device id and, on Wi-Fi, fetches the public IP and city once into
 * Constant. It also pins the font scale to 1 through getResources. While a user is logged in,
 * onStop checks whether the whole app went to the background and, if so, reports the session
 * through LogoutApi. The next onStart then logs in again with the saved token and sends the user
 * to HomeActivity if that token has expired.
 */
package com.pelnevo.farmer.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.api.HttpService;
import com.pelnevo.farmer.api.safe.LoginApi;
import com.pelnevo.farmer.api.setting.LogoutApi;
import com.pelnevo.farmer.constant.Constant;
import com.pelnevo.farmer.event.GPSEvent;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.DeviceUtils;
import com.pelnevo.farmer.utils.LeakUtils;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.NetUtil;
import com.pelnevo.farmer.utils.SPUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public abstract class BaseActivity extends RxAppCompatActivity {
	/**
	 * Starts true, so the first onStart of an activity never triggers a token login. It is changed
	 * only in onStop, and only while a user is logged in.
	 */
	private boolean isCurrentRunningForeground = true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The language chosen in LanguageActivity, also after a restart or a configuration change.
		String language = SPUtils.getString(this, "sp_language");
		// A missing or empty value keeps the system locale. The locale is set before
		// super.onCreate, so it is already in place when subclasses build their views after it.
		if (!TextUtils.isEmpty(language)) {
			Configuration configuration = getResources().getConfiguration();
			configuration.locale = new Locale(language);
			getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
		}
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Recomputed on every activity creation and stored globally for later requests.
		Constant.DEVICE_ID = DeviceUtils.getUniqueId(this);
		// The IP is fetched only while GRAND_IP is empty and the device is on Wi-Fi. A failed
		// lookup leaves it empty, so a later onCreate on Wi-Fi tries again.
		if (TextUtils.isEmpty(Constant.GRAND_IP) && NetUtil.isWifi(this)) {
			getGrantIP();
		}
	}

	/**
	 * Uses its own Retrofit with the scalars converter, so the reply arrives as a raw String
	 * rather than going through the app's HttpManager. The call is asynchronous and returns at
	 * once.
	 */
	public void getGrantIP() {
		String ipUrl = Constant.IP_URL;
		Retrofit retrofit = new Retrofit.Builder().baseUrl(ipUrl).addConverterFactory(ScalarsConverterFactory.create()).build();
		HttpService apiService = retrofit.create(HttpService.class);
		String wifiIp = "cityjson?ie=utf-8";
		Call<String> call = apiService.getGrantIp(wifiIp);
		call.enqueue(new retrofit2.Callback<String>() {
			@Override
			public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
				String body = response.body();
				String ip = null;
				String cname = null;
				if (body != null) {
					try {
						// The reply is script text of the form var returnCitySN = {...}; and
						// removing the prefix and the trailing semicolon leaves just the JSON
						// object for Gson.
						String start = "var returnCitySN = ";
						body = body.replace(start, "");
						if (body.endsWith(";")) {
							body = body.substring(0, body.length() - 1);
						}
						JsonObject object = new Gson().fromJson(body, JsonObject.class);
						if (object != null && object.has("cip")) {
							ip = object.get("cip").getAsString();
						}
						if (object != null && object.has("cname")) {
							cname = object.get("cname").getAsString();
						}
					} catch (JsonSyntaxException ignored) {
					}
				}
				if (ip == null) {
					Log.d("wangx_wifi", "onResponse 获取IP地址失败");
					Constant.GRAND_IP = "";
				} else {
					Log.d("wangx_wifi", "获取IP地址成功" + ip);
					Constant.GRAND_IP = ip;
				}
				// GPS_CITY is overwritten only when a city was parsed, and the same city goes out
				// on the default EventBus as a GPSEvent.
				if (cname != null) {
					Constant.GPS_CITY = cname;
					EventBus.getDefault().post(new GPSEvent(cname));
				}
			}

			@Override
			public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
				Log.d("wangx_wifi", "onFailure 获取IP地址失败" + t.getMessage());
				Constant.GRAND_IP = "";
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A token login runs only if the last onStop of this activity found the app no longer in
		// the foreground, meaning it is returning from the background.
		if (UserUtils.getInstance().getUser() != null) {
			if (!isCurrentRunningForeground) {
				LogUtils.printHttpLog("前后台切换", "APP切换到前台");
				loadToken();
			}
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		if (UserUtils.getInstance().getUser() != null) {
			// This value is saved so that onStart can tell a return from the background apart from
			// a switch between the app's own activities.
			isCurrentRunningForeground = isRunningForeground();
			if (!isCurrentRunningForeground) {
				LogUtils.printHttpLog("前后台切换", "APP切换到桌面");
				timeToken();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the input method's hold on this activity after teardown.
		super.onDestroy();
		//输入法造成的内存泄漏
		LeakUtils.fixInputMethodManagerLeak(this);
	}

	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		//很多手机允许用户自定义字体大小，这导致文字显示忽大忽小，
		//所以我们要保证文字尺寸大小始终不受用户字体设置影响
		if (configuration.fontScale != 1) {
			// Changes the configuration object that the resources report. On API 17 and up, the
			// returned resources come from a new configuration context, and scaledDensity is set
			// to density times 1, so sp units equal dp units.
			configuration.fontScale = 1;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Context context = createConfigurationContext(configuration);
				resources = context.getResources();
				displayMetrics.scaledDensity = displayMetrics.density * configuration.fontScale;
			} else {
				//noinspection deprecation
				resources.updateConfiguration(configuration, displayMetrics);
			}
		}
		return resources;
	}

	//判断当前应用程序处于前台还是后台
	public boolean isRunningForeground() {
		// Returns true only if a process whose name equals this app's process name has foreground
		// importance. A foreground process of any other app does not count.
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		String packageName = getApplicationInfo().processName;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				if (appProcess.processName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 记录登录时长
	 */
	public void timeToken() {
		// loginadd carries the city last set by getGrantIP, which may still be its initial value
		// if no lookup has succeeded.
		Map<String, Object> map = new HashMap<>();
		map.put("loginadd", Constant.GPS_CITY);
		LogoutApi api = new LogoutApi(new HttpOnNextListener<String>() {
			@Override
			public void onNext(String data) {
				LogUtils.printHttpLog("记录登陆时长接口", data);
			}
		}, this, map);
		HttpManager.getInstance().doHttpDeal(api);
	}

	/**
	 * 登录接口
	 */
	public void loadToken() {
		Map<String, Object> map = new HashMap<>();
		// Sends type 1 with the stored token, or an empty string if none is saved.
		map.put("type", "1");
		map.put("token", SPUtils.getString(this, "sp_token", ""));
		LoginApi api = new LoginApi(new HttpOnNextListener<String>() {
			@Override
			public void onNext(String data) {
				LogUtils.printHttpLog("Token登录", data);
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				// Only an exact, case-insensitive match on this message logs the user out; any
				// other error is handled by the listener's default onError alone.
				if ("TOKEN已过期".equalsIgnoreCase(e.getMessage())) {
					UserUtils.getInstance().clearUser();
					Intent intent = new Intent(BaseActivity.this, HomeActivity.class);
					// CLEAR_TASK together with NEW_TASK removes the whole back stack, so
					// HomeActivity becomes the only activity left.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					BaseActivity.this.startActivity(intent);
				}
			}
		}, this, map);
		HttpManager.getInstance().doHttpDeal(api);
	}

}
