/*
 * Wraps the update-teacher request as a BaseApi: it keeps the caller's parameter map and, once
 * given a Retrofit instance, turns that map into a request body and calls
 * HttpService.updateTeacher.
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

public class UpdateTeacherApi extends BaseApi<String> {
	private Map<String, Object> params;

	/**
	 * A null map becomes an empty map, so createBody always gets a map. The caller's map is kept
	 * by reference, so changes made before getObservable runs still reach the request.
	 */
	public UpdateTeacherApi(HttpOnNextListener listener, RxAppCompatActivity context, Map<String, Object> map) {
		super(listener, context);
		params = map;
		if (params == null) {
			params = new HashMap<>();
		}
	}

	/**
	 * Creates a fresh HttpService proxy from the supplied Retrofit on every call.
	 */
	@Override
	public Observable getObservable(Retrofit retrofit) {
		return retrofit.create(HttpService.class).updateTeacher(ParamsUtils.createBody(params, "修改教师"));
	}
}
