/*
 * Fetches cinema lists from the backend as XML and turns them into Cinema objects through one SAX
 * listener. The three public methods differ in the function code they send; the home-page one
 * builds its own request from App's current city and coordinates and can read or refresh a file
 * cache. Every path ends in packCinemas, which fills a SerResult with status, code, message and
 * list.
 */
package com.jd.plug.movie.service;

import com.jd.plug.movie.models.Cinema;
import com.jd.plug.movie.models.HttpArgs;
import com.jd.plug.movie.models.SerResult;
import com.jd.plug.movie.service.sax.BaseHandler;
import com.jd.plug.movie.service.sax.OnReadXmlListener;
import com.jd.plug.movie.service.sax.SAXService;
import com.jd.plug.movie.utils.App;
import com.jd.plug.movie.utils.UtilFile;
import com.jd.plug.movie.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CinemaService {
    /**
     * 首页的影院
     *
     * @param pin
     * @param getCacheData
     * @return
     * @throws Exception
     */
    public static SerResult<List<Cinema>> getHomeCinemas(String pin, boolean getCacheData) throws Exception {
        SerResult<List<Cinema>> serResult = null;
        int fun = 10005;
        HttpArgs ha = new HttpArgs();
        ha.put("cityId", App.curCity.getCityId() + "");
        ha.put("lng", App.lng + "");
        ha.put("lat", App.lat + "");
        // Pin is sent only when non-empty, so anonymous requests omit the parameter entirely.
        if (!Utils.isEmpty(pin))
            ha.put("pin", pin);
        // Key joins function code and city id, so each city caches its own list; city 3 gives
        // "10005-3".
        String key = fun + "-" + App.curCity.getCityId();
        String xml = getCacheData ? UtilFile.readSDFile(key) : JsonHelper.jsonData(fun, ha, null);
        // In cache mode an empty read returns null rather than an empty result, so callers must
        // check for null.
        if (getCacheData && Utils.isEmpty(xml))
            return serResult;
        serResult = packCinemas(xml);
        // Only a fresh network reply that succeeded and holds at least one cinema overwrites the
        // cache, so a failed or empty reply never replaces stored data.
        if (!getCacheData && serResult.isSuccess() && !Utils.isEmptyList(serResult.getData())) {
            UtilFile.writeSDFile(key, xml);
        }
        return serResult;
    }

    public static SerResult<List<Cinema>> getCinemas(HttpArgs ha) throws Exception {
        String xml = JsonHelper.jsonData(10007, ha, null);
        return packCinemas(xml);
    }

    public static SerResult<List<Cinema>> getCinemasByMovie(HttpArgs ha) throws Exception {
        String xml = JsonHelper.jsonData(10006, ha, null);
        return packCinemas(xml);
    }

    private static SerResult<List<Cinema>> packCinemas(String xml) throws Exception {
        BaseHandler handler = new BaseHandler();
        final SerResult<List<Cinema>> serResult = new SerResult<List<Cinema>>();
        handler.setOnReadXmlListener(new OnReadXmlListener() {
            List<Cinema> list;
            Cinema cinema;

            @Override
            public void startElement(String tag) {
                // cinemaList opens a fresh list and cinemaInfo a fresh cinema; field tags must
                // come inside a cinemaInfo element, since they write to the cinema created here.
                if ("cinemaList".equals(tag))
                    list = new ArrayList<Cinema>();
                else if ("cinemaInfo".equals(tag))
                    cinema = new Cinema();
            }

            @Override
            public void endElement(String tag) {
                if ("cinemaList".equals(tag))
                    serResult.setData(list);
                else if ("cinemaInfo".equals(tag))
                    list.add(cinema);
            }

            @Override
            public void characters(String tag, String value) {
                if ("errCode".equals(tag)) {
                    // Only the code "0" sets success, which is never cleared afterwards; every
                    // code, "0" included, is also stored as the error code.
                    if (value.equals("0"))
                        serResult.setSuccess(true);
                    serResult.setErrorCode(value);
                } else if ("memo".equals(tag)) {
                    serResult.setErrorMsg(value);
                } else if ("cinemaId".equals(tag)) {
                    cinema.setCinemaId(value);
                } else if ("cinemaName".equals(tag)) {
                    cinema.setCinemaName(value);
                } else if ("regionId".equals(tag)) {
                    cinema.setRegionId(value);
                } else if ("regionName".equals(tag)) {
                    cinema.setRegionName(value);
                } else if ("address".equals(tag)) {
                    cinema.setAddress(value);
                } else if ("temPrice".equals(tag)) {
                    cinema.setTemPrice(Utils.parseDouble(value));
                } else if ("planPrice".equals(tag)) {
                    cinema.setPlanPrice(Utils.parseDouble(value));
                } else if ("cinemaDistance".equals(tag)) {
                    cinema.setCinemaDistance(Utils.parseDouble(value));
                } else if ("isFreqCinema".equals(tag)) {
                    // Only a parsed value of exactly 1 marks a frequent cinema; 0 or any other
                    // number gives false.
                    int freq = Utils.parseInt(value);
                    cinema.setFreqCinema(freq == 1);
                } else if ("showTime".equals(tag)) {
                    cinema.setShowTime(value);
                }
            }
        });
        SAXService.getSerResult(xml, handler);
        return serResult;
    }

}
