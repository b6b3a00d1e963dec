// Stand-in for the host app's plug-in framework: the host hands the real one in at run time.
package com.weltetia.app.mall.plug.framework.open.mall;

/**
 * Called back by the host when one of its flows, such as payment, returns.
 */
public class CallbackListener {

	public void onBack(String json) {
	}
}
