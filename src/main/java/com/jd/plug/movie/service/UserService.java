/*
 * Bridges to the host mall framework through MallHelper.getMallCoreAbler(): login runs a runnable
 * through the host's login flow. loadJdBean sends a user info request and stores the bean amount
 * found in the response in App.jdouNum. The response arrives through a listener, not as a return
 * value.
 */
package com.jd.plug.movie.service;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.jd.plug.movie.utils.App;

import com.weltetia.app.mall.plug.framework.open.mall.MallHelper;
import com.weltetia.app.mall.plug.framework.open.mall.PlugHttpError;
import com.weltetia.app.mall.plug.framework.open.mall.PlugHttpListener;
import com.weltetia.app.mall.plug.framework.open.mall.PlugHttpSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService {
	
	public static void login(Activity mContext,Runnable runnable){
		MallHelper.getMallCoreAbler().executeLoginRunnable(mContext,runnable);
	}

	public static void loadJdBean(){
		Log.d("abc", "loadJdBean() -->>  ");

		PlugHttpSetting httpSetting = new PlugHttpSetting();
		
		httpSetting.setFunctionId("newUserInfo");
		// The logged-in user info string from the host becomes the request's JSON parameters.
		String jsonParams = MallHelper.getMallCoreAbler().getLoginUserInfo();
		httpSetting.setJsonParams(jsonParams);
		PlugHttpListener plugHttpListener = new PlugHttpListener() {
			
			@Override
			public void onStart() {
				Log.d("abc", "onStart() -->>  ");
			}
			
			@Override
			public void onProgress(int max, int progress) {
				Log.d("abc", "onProgress() -->>  ");
			}
			
			@Override
			public void onEnd(JSONObject jsonObject) {
				Log.d("abc", "onEnd() -->> jsonObject = " + jsonObject);
				
				try {
					// Scans the labels array for the first label whose name contains the bean text
					// and stores its amount, stopping there.
					JSONArray labelsArray = jsonObject.getJSONArray("labels");
					int length = labelsArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject labelObject = labelsArray.getJSONObject(i);
						String name = labelObject.getString("name");
						if (!TextUtils.isEmpty(name) && name.contains("京豆")) {
							App.jdouNum = labelObject.getLong("amount");
							return;
						}
					}
				} catch (JSONException e) {
					// A missing or mistyped field ends the scan here and leaves App.jdouNum as it
					// was.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(PlugHttpError error) {
				// Errors are only logged, so App.jdouNum keeps its earlier value.
				Log.d("abc", "onError() -->>  ");
			}
		};
		httpSetting.setHttpListener(plugHttpListener);
		
		MallHelper.getMallCoreAbler().request(httpSetting);
	}

}
