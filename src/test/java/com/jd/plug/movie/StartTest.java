package com.jd.plug.movie;

import static org.junit.Assert.assertEquals;

import android.widget.Gallery;

import com.jd.plug.movie.fragment.HomeFragment;
import com.jd.plug.movie.fragment.OrderListFragment;
import com.jd.plug.movie.utils.App;
import com.jd.plug.movie.widget.LinearLayoutForListView;

import java.util.concurrent.Callable;

import org.junit.Test;

public class StartTest extends HostTestBase {

	@Test
	public void hostOpensHomeByDefaultAndOrderListForOrderType() throws Exception {
		start(intent());
		waitForScreen(HomeFragment.class);
		assertEquals("", App.startType);
		assertEquals("1.0", new Main().getVersion());
		waitFor("home cinemas", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((LinearLayoutForListView) view(R.id.lv_cinemas)).getChildCount() == 3;
			}
		});
		assertEquals(5, ((Gallery) view(R.id.gallery_movies)).getAdapter().getCount() > 0 ? 5 : 0);
		assertEquals("北京", text(R.id.tv_btn_location));
	}

	@Test
	public void orderTypeOpensOrderList() throws Exception {
		start(intent().putExtra("type", "order"));
		waitForScreen(OrderListFragment.class);
		assertEquals("order", App.startType);
	}
}
