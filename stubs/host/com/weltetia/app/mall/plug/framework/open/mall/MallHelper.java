// Stand-in for the host app's plug-in framework: the host hands the real one in at run time.
package com.weltetia.app.mall.plug.framework.open.mall;

/**
 * Entry to the host's shop services.
 */
public class MallHelper {

	private static final MallCoreAbler mallCoreAbler = new MallCoreAbler();

	public static MallCoreAbler getMallCoreAbler() {
		return mallCoreAbler;
	}
}
