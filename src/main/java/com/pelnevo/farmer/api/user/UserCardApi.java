/*
 * Wraps the receive-coupon request as a BaseApi: it keeps the caller's parameter map and, given a
 * Retrofit instance, builds a body from it and calls HttpService.receiveFullCouponActivities.
 */
package com.pelnevo.farmer.api.user;

import com.pelnevo.farmer.api.HttpService;
import com.pelnevo.farmer.http.api.BaseApi;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.ParamsUtils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

import rx.Observable;

public class UserCardApi extends BaseApi<String> {
	private Map<String, Object> params;

	/**
	 * A null map is replaced by an empty map, so createBody never sees null. A non-null map is
	 * shared by reference, so edits made before getObservable runs are included.
	 */
	public UserCardApi(HttpOnNextListener listener, RxAppCompatActivity context, Map<String, Object> map) {
		super(listener, context);
		params = map;
		if (params == null) {
			params = new HashMap<>();
		}
	}

	/**
	 * Creates a fresh HttpService proxy from the given Retrofit on each call.
	 */
	@Override
	public Observable getObservable(Retrofit retrofit) {
		return retrofit.create(HttpService.class).receiveFullCouponActivities(ParamsUtils.createBody(params, "领取卡券"));
	}
}
