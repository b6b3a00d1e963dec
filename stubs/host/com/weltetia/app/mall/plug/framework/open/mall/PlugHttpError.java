// Stand-in for the host app's plug-in framework: the host hands the real one in at run time.
package com.weltetia.app.mall.plug.framework.open.mall;

/**
 * Why a gateway request failed.
 */
public class PlugHttpError {

	private final String message;

	public PlugHttpError(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
