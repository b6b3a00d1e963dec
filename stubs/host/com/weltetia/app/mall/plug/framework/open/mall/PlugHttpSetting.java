// Stand-in for the host app's plug-in framework: the host hands the real one in at run time.
package com.weltetia.app.mall.plug.framework.open.mall;

/**
 * One request to the host's gateway: a function id, its JSON parameters and the listener.
 */
public class PlugHttpSetting {

	private String functionId;
	private String jsonParams;
	private PlugHttpListener httpListener;

	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public String getJsonParams() {
		return jsonParams;
	}

	public void setJsonParams(String jsonParams) {
		this.jsonParams = jsonParams;
	}

	public PlugHttpListener getHttpListener() {
		return httpListener;
	}

	public void setHttpListener(PlugHttpListener httpListener) {
		this.httpListener = httpListener;
	}
}
