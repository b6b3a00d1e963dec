/*
 * Loads the city list on a pool thread and shows it grouped by the pinyin key of each group's
 * first city, with a side letter bar that jumps the list to a group. getCitys runs
 * DataService.getCitys off the main thread and posts the result to handler as message 1. The
 * handler builds the letter-to-position map in indexs, swaps the loading view for the list and
 * installs a CityAdapter. Picking a city broadcasts it to HomeFragment's action and goes back. An
 * empty or failed load shows a retry prompt that calls getCitys again.
 */
package com.jd.plug.movie.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.plug.movie.R;
import com.jd.plug.movie.adapter.CityAdapter;
import com.jd.plug.movie.models.City;
import com.jd.plug.movie.models.SerResult;
import com.jd.plug.movie.service.DataService;
import com.jd.plug.movie.utils.ThreadPoolFactory;
import com.jd.plug.movie.utils.Utils;
import com.jd.plug.movie.widget.LoadingView;
import com.jd.plug.movie.widget.sort.SideBar;

import java.util.HashMap;
import java.util.List;

public class CitysFragment extends BaseFragment {

    private RelativeLayout rl_citys;
    private ListView lv_citys;
    private LoadingView wgt_loading_citys;
    private TextView tv_curindex;
    private SideBar sideBar;

    /**
     * Maps a side-bar letter to the list position passed to setSelection; it is filled only when a
     * load succeeds.
     */
    private HashMap<String, Integer> indexs = new HashMap<String, Integer>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_citys;
    }

    @Override
    public void initViews(View view) {
        rl_citys = (RelativeLayout) view.findViewById(R.id.rl_citys);
        lv_citys = (ListView) view.findViewById(R.id.lv_citys);
        wgt_loading_citys = (LoadingView) view.findViewById(R.id.wgt_loading_citys);
        tv_curindex = (TextView) view.findViewById(R.id.tv_curindex);
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        // The side bar writes the letter being touched into tv_curindex, so that view has to be
        // found before this call.
        sideBar.setTextView(tv_curindex);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // A letter with no loaded group has no entry, so touching it leaves the list where
                // it is.
                if (indexs.get(s) != null)
                    lv_citys.setSelection(indexs.get(s));
            }
        });
    }

    @Override
    public void setViewData() {
        getCitys();
    }

    private void getCitys() {
        // The network call runs on a pool thread, and results only come back through handler, so
        // every view change happens in handleMessage.
        ThreadPoolFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SerResult<List<List<City>>> result = DataService.getCitys();
                    handler.obtainMessage(1, result).sendToTarget();
                } catch (Exception e) {
                    // The null result goes first so the list is hidden and the retry prompt
                    // appears; the exception follows as message 0 for doException.
                    handler.obtainMessage(1, null).sendToTarget();
                    handler.obtainMessage(0, e).sendToTarget();
                }
            }
        });
    }

    /**
     * A Handler built with no looper argument binds to the looper of the thread that constructs
     * the fragment, which is where handleMessage then runs.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        SerResult<List<List<City>>> result = (SerResult<List<List<City>>>) msg.obj;
                        List<List<City>> data = result.getData();
                        // The list is shown only when the data has at least one group and the
                        // server reports success; anything else falls to noData.
                        if (!Utils.isEmptyList(data) && result.isSuccess()) {
                            // i counts only the groups that received a key. For example, if groups
                            // A, B and C all have keys, they map to 0, 1 and 2.
                            int i = 0;
                            for (List<City> citys : data) {
                                if (!Utils.isEmptyList(citys)) {
                                    String index = citys.get(0).getCityPy();
                                    if (!Utils.isEmpty(index)) {
                                        // That heading group is filed under "#", which is the
                                        // letter the side bar is expected to send for it.
                                        if (index.equals("热门城市"))
                                            index = "#";
                                        indexs.put(index, i);
                                        i++;
                                    }
                                }
                            }

                            wgt_loading_citys.setVisibility(View.GONE);
                            rl_citys.setVisibility(View.VISIBLE);

                            CityAdapter adapter = new CityAdapter(mContext, CitysFragment.this, plugRes, data);
                            lv_citys.setAdapter(adapter);
                            adapter.setOnCitySelectedListener(new CityAdapter.OnCitySelectedListener() {
                                @Override
                                public void onclick(City city) {
                                    // The broadcast action is HomeFragment's simple class name,
                                    // and the chosen City travels as the "curcity" extra; mContext
                                    // must be an Activity for the back call.
                                    Intent itt = new Intent(HomeFragment.class.getSimpleName());
                                    itt.putExtra("curcity", city);
                                    mContext.sendBroadcast(itt);
                                    ((Activity) mContext).onBackPressed();
                                }
                            });
                        } else {
                            noData();
                        }
                    } else {
                        noData();
                    }
                }
                break;
                case 0: {
                    doException(msg.obj, null, null);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Hides the list and turns the loading view into a prompt whose click starts a fresh getCitys.
     */
    private void noData() {
        rl_citys.setVisibility(View.GONE);
        wgt_loading_citys.showNoData("没有城市数据，请点击重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCitys();
            }
        });
    }

}
