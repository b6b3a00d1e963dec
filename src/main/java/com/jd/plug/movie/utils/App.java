package com.jd.plug.movie.utils;

import com.jd.plug.movie.models.City;
import com.weltetia.app.mall.plug.framework.open.mall.MallHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State shared by the screens for as long as the plug-in runs.
 */
public class App {

    /**
     * The chosen city; 北京 until the user is located or picks one.
     */
    public static City curCity = new City(1, "B", "北京");
    /**
     * The user's location, set once the host has located the user.
     */
    public static double lng, lat;
    /**
     * How the host started the plug-in: "order" for the order list, "" for home.
     */
    public static String startType = "";
    /**
     * The signed-in user's bean balance.
     */
    public static long jdouNum;

    /**
     * The signed-in user's pin from the host, "" when signed out.
     */
    public static String getPin() {
        String info = MallHelper.getMallCoreAbler().getLoginUserInfo();
        if (Utils.isEmpty(info))
            return "";
        try {
            return new JSONObject(info).optString("pin", "");
        } catch (JSONException e) {
            return "";
        }
    }
}
