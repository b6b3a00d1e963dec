/*
 * Loads reference data from the backend as XML: the city list, home-page banners, a city's regions
 * and the city at a given position. Each method parses the reply with a SAX listener that fills a
 * SerResult, setting success only for an errCode of "0" and taking the message from memo. The
 * city, banner and location loaders share a file cache keyed by function code, read first or in
 * cache mode, and write the raw XML back only after a successful network reply. Regions are always
 * fetched fresh.
 */
package com.jd.plug.movie.service;

import com.jd.plug.movie.models.Banner;
import com.jd.plug.movie.models.City;
import com.jd.plug.movie.models.HttpArgs;
import com.jd.plug.movie.models.Model;
import com.jd.plug.movie.models.SerResult;
import com.jd.plug.movie.service.sax.BaseHandler;
import com.jd.plug.movie.service.sax.OnReadXmlListener;
import com.jd.plug.movie.service.sax.SAXService;
import com.jd.plug.movie.utils.UtilFile;
import com.jd.plug.movie.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DataService {
    /**
     * 得到城市信息
     *
     * @return
     * @throws Exception
     */
    public static SerResult<List<List<City>>> getCitys() throws Exception {
        // Starts true and flips to false only when the cache read is empty and the network is
        // used, so cached XML is never written back.
        boolean iscache = true;
        int fun = 1002;
        // Cached XML is tried first; a read that Utils.isEmpty rejects falls through to the
        // network call.
        String xml = UtilFile.readSDFile(fun + "", 1);
        if (Utils.isEmpty(xml)) {
            xml = JsonHelper.jsonData(fun, null, null);
            iscache = false;
        }

        // Parses into a flat city list first; grouping by pinyin happens after parsing.
        final SerResult<List<City>> serResult = new SerResult<List<City>>();
        BaseHandler handler = new BaseHandler();
        handler.setOnReadXmlListener(new OnReadXmlListener() {
            List<City> list;
            City city;

            @Override
            public void startElement(String tag) {
                if (tag.equals("cityList"))
                    list = new ArrayList<City>();
                else if (tag.equals("cityInfo"))
                    city = new City();
            }

            @Override
            public void endElement(String tag) {
                if (tag.equals("cityList"))
                    serResult.setData(list);
                else if (tag.equals("cityInfo"))
                    list.add(city);
            }

            @Override
            public void characters(String tag, String value) {
                if ("errCode".equals(tag)) {
                    if (value.equals("0"))
                        serResult.setSuccess(true);
                    serResult.setErrorCode(value);
                } else if ("memo".equals(tag)) {
                    serResult.setErrorMsg(value);
                } else if ("cityId".equals(tag)) {
                    city.setCityId(Utils.parseInt(value));
                } else if ("cityPy".equals(tag)) {
                    // Upper-cased so grouping below compares one case only; "bj" and "BJ" land in
                    // the same group.
                    city.setCityPy(value.toUpperCase());
                } else if ("cityName".equals(tag)) {
                    city.setCityName(value);
                }
            }
        });
        SAXService.getSerResult(xml, handler);

        // Groups consecutive cities sharing a pinyin key: a new group starts whenever the key
        // changes, so the flat list must already be ordered by key, or a key split across the list
        // yields two groups.
        String df_py = "";
        List<List<City>> list = new ArrayList<List<City>>();
        // Slot 0 is always the hot-city group, present even when no city parsed, so real pinyin
        // groups start at index 1.
        list.add(new ArrayList<City>());
        List<City> clist = new ArrayList<City>();
        if (!Utils.isEmptyList(serResult.getData())) {
            for (int i = 0; i < serResult.getData().size(); i++) {
                City city = serResult.getData().get(i);
                if (!city.getCityPy().equals(df_py)) {
                    df_py = city.getCityPy();
                    // Skips the initial empty group, so the first city does not produce a blank
                    // entry.
                    if (!Utils.isEmptyList(clist))
                        list.add(clist);
                    clist = new ArrayList<City>();
                }
                clist.add(city);
                // Example: keys B, B, C where the second B is named 北京 gives [[北京 copy], [first B,
                // 北京], [C city]]; the hot copy is added on top of the city's normal group.
                if (city.getCityName().equals("北京") || city.getCityName().equals("上海")
                        || city.getCityName().equals("广州") || city.getCityName().equals("成都")
                        || city.getCityName().equals("深圳") || city.getCityName().equals("武汉")
                        || city.getCityName().equals("重庆") || city.getCityName().equals("天津")
                        || city.getCityName().equals("南京") || city.getCityName().equals("西安")) {
                    // A fresh City is built so the hot label set as this copy's key leaves the
                    // original's grouping key untouched.
                    City cc = new City(city.getCityId(), "热门城市", city.getCityName());
                    list.get(0).add(cc);
                }
            }
            // The last group has no following city to close it.
            list.add(clist);
        }
        // Repackages status, code and message from the flat parse around the grouped list.
        SerResult<List<List<City>>> s = new SerResult<List<List<City>>>();
        s.setSuccess(serResult.isSuccess());
        s.setErrorCode(serResult.getErrorCode());
        s.setErrorMsg(serResult.getErrorMsg());
        s.setData(list);
        // Only network XML whose parse succeeded is written back, keyed by the function code
        // alone.
        if (s.isSuccess() && !Utils.isEmptyList(list) && !iscache) {
            UtilFile.writeSDFile(fun + "", xml);
        }
        return s;
    }

    /**
     * 首页广告
     *
     * @param getCacheData
     * @return
     * @throws Exception
     */
    public static SerResult<List<Banner>> getBanners(boolean getCacheData) throws Exception {
        SerResult<List<Banner>> serResult = null;
        int fun = 10001;
        String key = fun + "";
        String xml = getCacheData ? UtilFile.readSDFile(key) : JsonHelper.jsonData(fun, null, null);
        // Cache mode with no stored XML returns null, not an empty result.
        if (getCacheData && Utils.isEmpty(xml))
            return serResult;
        BaseHandler handler = new BaseHandler();
        // The anonymous listener can capture only final locals, and serResult is assigned twice,
        // so the final alias result is shared with it; both names refer to the same object.
        final SerResult<List<Banner>> result = serResult = new SerResult<List<Banner>>();
        handler.setOnReadXmlListener(new OnReadXmlListener() {
            List<Banner> list;
            Banner banner;

            @Override
            public void startElement(String tag) {
                if ("bannerList".equals(tag))
                    list = new ArrayList<Banner>();
                else if ("banner".equals(tag))
                    banner = new Banner();
            }

            @Override
            public void endElement(String tag) {
                if ("bannerList".equals(tag))
                    result.setData(list);
                else if ("banner".equals(tag))
                    list.add(banner);
            }

            @Override
            public void characters(String tag, String value) {
                if ("errCode".equals(tag)) {
                    if (value.equals("0"))
                        result.setSuccess(true);
                    result.setErrorCode(value);
                } else if ("memo".equals(tag)) {
                    result.setErrorMsg(value);
                } else if ("id".equals(tag)) {
                    // Id and status are parsed to int, while url, type and imgurl are stored as
                    // text.
                    banner.setId(Utils.parseInt(value));
                } else if ("url".equals(tag)) {
                    banner.setUrl(value);
                } else if ("type".equals(tag)) {
                    banner.setType(value);
                } else if ("imgurl".equals(tag)) {
                    banner.setImgurl(value);
                } else if ("status".equals(tag)) {
                    banner.setStatus(Utils.parseInt(value));
                }
            }
        });
        SAXService.getSerResult(xml, handler);
        // The key is just the function code, so one banner cache serves every call.
        if (!getCacheData && serResult.isSuccess() && !Utils.isEmptyList(serResult.getData())) {
            UtilFile.writeSDFile(key, xml);
        }
        return serResult;
    }

    /**
     * 城市影片区域数据
     *
     * @param cityId
     * @return
     * @throws Exception
     */
    public static SerResult<List<Model>> getRegions(int cityId) throws Exception {
        // No cache here; every call hits the network with only the city id.
        HttpArgs ha = new HttpArgs();
        ha.put("cityId", cityId + "");
        String xml = JsonHelper.jsonData(3002, ha, null);
        BaseHandler handler = new BaseHandler();
        final SerResult<List<Model>> serResult = new SerResult<List<Model>>();
        handler.setOnReadXmlListener(new OnReadXmlListener() {
            List<Model> list;
            Model model;

            @Override
            public void startElement(String tag) {
                if ("regionList".equals(tag))
                    list = new ArrayList<Model>();
                else if ("regionInfo".equals(tag))
                    model = new Model();
            }

            @Override
            public void endElement(String tag) {
                if ("regionList".equals(tag))
                    serResult.setData(list);
                else if ("regionInfo".equals(tag))
                    list.add(model);
            }

            @Override
            public void characters(String tag, String value) {
                if ("errCode".equals(tag)) {
                    if (value.equals("0"))
                        serResult.setSuccess(true);
                    serResult.setErrorCode(value);
                } else if ("memo".equals(tag)) {
                    serResult.setErrorMsg(value);
                } else if ("regionCode".equals(tag)) {
                    // Regions reuse the generic Model: regionCode becomes id, regionName value and
                    // py otherParam.
                    model.setId(value);
                } else if ("regionName".equals(tag)) {
                    model.setValue(value);
                } else if ("py".equals(tag)) {
                    model.setOtherParam(value);
                }
            }
        });
        SAXService.getSerResult(xml, handler);
        return serResult;
    }

    /**
     * 得到经纬度所在城市
     *
     * @param lng          经度
     * @param lat          纬度
     * @param getCacheData
     * @return
     * @throws Exception
     */
    public static SerResult<City> getCityByLoc(double lng, double lat, boolean getCacheData)
            throws Exception {
        SerResult<City> serResult = null;
        HttpArgs ha = new HttpArgs();
        ha.put("lat", lat + "");
        ha.put("lng", lng + "");
        int fun = 10014;
        // The key ignores the coordinates, so cache mode returns the last saved city whatever
        // position is passed.
        String key = fun + "";
        String xml = getCacheData ? UtilFile.readSDFile(key) : JsonHelper.jsonData(fun, ha, null);
        if (getCacheData && Utils.isEmpty(xml))
            return serResult;
        BaseHandler handler = new BaseHandler();
        // Same final alias as in getBanners, so the listener can capture the result.
        final SerResult<City> result = serResult = new SerResult<City>();
        handler.setOnReadXmlListener(new OnReadXmlListener() {
            City city;

            @Override
            public void startElement(String tag) {
                if ("cityInfo".equals(tag))
                    city = new City();
            }

            @Override
            public void endElement(String tag) {
                // Data is set when cityInfo closes; if the reply holds several cityInfo elements,
                // the last one wins.
                if ("cityInfo".equals(tag))
                    result.setData(city);
            }

            @Override
            public void characters(String tag, String value) {
                if ("errCode".equals(tag)) {
                    if (value.equals("0"))
                        result.setSuccess(true);
                    result.setErrorCode(value);
                } else if ("memo".equals(tag)) {
                    result.setErrorMsg(value);
                } else if ("cityId".equals(tag)) {
                    city.setCityId(Utils.parseInt(value));
                } else if ("cityPy".equals(tag)) {
                    city.setCityPy(value.toUpperCase());
                } else if ("cityName".equals(tag)) {
                    city.setCityName(value);
                }
            }
        });
        SAXService.getSerResult(xml, handler);
        // Unlike the list loaders this checks for a non-null city, since the data is a single
        // object.
        if (!getCacheData && serResult.isSuccess() && serResult.getData() != null) {
            UtilFile.writeSDFile(key, xml);
        }
        return serResult;
    }
}
