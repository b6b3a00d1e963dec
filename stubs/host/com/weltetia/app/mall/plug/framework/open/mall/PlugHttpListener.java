// Stand-in for the host app's plug-in framework: the host hands the real one in at run time.
package com.weltetia.app.mall.plug.framework.open.mall;

import org.json.JSONObject;

/**
 * Receives the progress and the reply of a request sent through the host's gateway.
 */
public interface PlugHttpListener {

	void onStart();

	void onProgress(int max, int progress);

	void onEnd(JSONObject jsonObject);

	void onError(PlugHttpError error);
}
