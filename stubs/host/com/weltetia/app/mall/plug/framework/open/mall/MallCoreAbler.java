// Stand-in for the host app's plug-in framework: the host hands the real one in at run time.
// Sign-in, the user's bean balance and payment are the host's services; this stand-in only lets
// the plug-in's code run: it signs in the account that the example host sets, and never pays.
package com.weltetia.app.mall.plug.framework.open.mall;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host's shop services that the plug-in calls.
 */
public class MallCoreAbler {

	private volatile String pin = "";
	private volatile long beanBalance;
	private volatile boolean signedIn;

	/** The account that sign-in signs in, and its bean balance; set by the example host. */
	public void setAccount(String pin, long beanBalance) {
		this.pin = pin == null ? "" : pin;
		this.beanBalance = beanBalance;
	}

	public void setSignedIn(boolean signedIn) {
		this.signedIn = signedIn;
	}

	/** Signs the account in, then runs the runnable; without an account, sign-in is cancelled. */
	public void executeLoginRunnable(Activity activity, Runnable runnable) {
		if (pin.length() == 0) {
			return;
		}
		signedIn = true;
		runnable.run();
	}

	/** The signed-in user as JSON; no pin while signed out. */
	public String getLoginUserInfo() {
		JSONObject user = new JSONObject();
		try {
			if (signedIn) {
				user.put("pin", pin);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return user.toString();
	}

	/** The host's gateway; it only knows the user-info function, which carries the beans. */
	public void request(PlugHttpSetting setting) {
		PlugHttpListener listener = setting.getHttpListener();
		listener.onStart();
		if (!"newUserInfo".equals(setting.getFunctionId())) {
			listener.onError(new PlugHttpError("unknown function " + setting.getFunctionId()));
			return;
		}
		if (!signedIn) {
			listener.onError(new PlugHttpError("not signed in"));
			return;
		}
		try {
			JSONObject bean = new JSONObject().put("name", "京豆").put("amount", beanBalance);
			listener.onEnd(new JSONObject().put("labels", new JSONArray().put(bean)));
		} catch (JSONException e) {
			listener.onError(new PlugHttpError(e.getMessage()));
		}
	}

	/** Payment is the host's: here the order always stays unpaid. */
	public void playOlder(Activity activity, String jdErpId, CallbackListener listener) {
		listener.onBack("{\"jdErpId\":\"" + jdErpId + "\",\"paid\":false}");
	}
}
