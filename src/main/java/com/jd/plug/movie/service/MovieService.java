/*
 * Fetches movie data from the server through JsonHelper.jsonData, one function code per request.
 * Each XML reply is turned into a SerResult by SAXService and a BaseHandler, whose anonymous
 * listener fills the result as elements close. Movie lists go through packMovies, a single movie
 * through getMovieInfo's own listener, and both hand each field tag to packMovie. The home list
 * can also be read from or saved to the UtilFile cache under a per-city key. Network and parse
 * failures are thrown to the caller, not folded into the result.
 */
package com.jd.plug.movie.service;

import com.jd.plug.movie.models.HttpArgs;
import com.jd.plug.movie.models.Movie;
import com.jd.plug.movie.models.SerResult;
import com.jd.plug.movie.service.sax.BaseHandler;
import com.jd.plug.movie.service.sax.OnReadXmlListener;
import com.jd.plug.movie.service.sax.SAXService;
import com.jd.plug.movie.utils.UtilFile;
import com.jd.plug.movie.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MovieService {
    /**
     * 首页的热门影片
     *
     * @param cityId
     * @param getCacheData
     * @return
     * @throws Exception
     */
    public static SerResult<List<Movie>> getHomeMovies(int cityId, boolean getCacheData) throws Exception {
        // Returned as null when cached data is requested but none is stored.
        SerResult<List<Movie>> serResult = null;
        // Also the prefix of the cache key, so changing it leaves files cached under the old code
        // unread.
        int fun = 10002;
        HttpArgs ha = new HttpArgs();
        ha.put("cityId", cityId + "");
        // Each city keeps its own cached list, e.g. "10002-1" for cityId 1.
        String key = fun + "-" + cityId;
        // With getCacheData true no request is made; readSDFile gives "" for a missing file, which
        // the next check turns into a null result.
        String xml = getCacheData ? UtilFile.readSDFile(key) : JsonHelper.jsonData(fun, ha, null);
        if (getCacheData && Utils.isEmpty(xml))
            return serResult;
        // A cached text goes through the same parser, so a corrupt cache file throws here instead
        // of returning null.
        serResult = packMovies(xml);
        // Only a fresh, successful, non-empty response overwrites the cache.
        if (!getCacheData && serResult.isSuccess() && !Utils.isEmptyList(serResult.getData())) {
            UtilFile.writeSDFile(key, xml);
        }
        return serResult;
    }

    /**
     * 城市的影片
     *
     * @param cityId
     * @param playType 1 正在上映, 2 即将上映
     * @return
     * @throws Exception
     */
    public static SerResult<List<Movie>> getMovies(int cityId, int playType) throws Exception {
        HttpArgs ha = new HttpArgs();
        ha.put("cityId", cityId + "");
        ha.put("playType", playType + "");
        // Uses the same code 10003 as the cinema overload below; the two calls differ only in
        // sending cityId or cinemaId. This list is never cached.
        String xml = JsonHelper.jsonData(10003, ha, null);
        return packMovies(xml);
    }

    /**
     * 影院的影片
     *
     * @param cinemaId
     * @param playType 1 正在上映, 2 即将上映
     * @return
     * @throws Exception
     */
    public static SerResult<List<Movie>> getMovies(String cinemaId, int playType) throws Exception {
        HttpArgs ha = new HttpArgs();
        ha.put("cinemaId", cinemaId);
        ha.put("playType", playType + "");
        String xml = JsonHelper.jsonData(10003, ha, null);
        return packMovies(xml);
    }

    /**
     * 影片详情
     *
     * @param movieId
     * @param deviceId 手机设备id, the like flag is this device's
     * @return
     * @throws Exception
     */
    public static SerResult<Movie> getMovieInfo(String movieId, String deviceId) throws Exception {
        HttpArgs ha = new HttpArgs();
        ha.put("movieId", movieId);
        ha.put("deviceId", deviceId);
        String xml = JsonHelper.jsonData(10004, ha, null);
        BaseHandler handler = new BaseHandler();
        final SerResult<Movie> serResult = new SerResult<Movie>();
        handler.setOnReadXmlListener(new OnReadXmlListener() {
            // Stays null until a movie element opens. packMovie only touches movie for known field
            // tags, so other tags that close outside movie, such as the root, pass through while
            // it is still null.
            Movie movie;

            @Override
            public void startElement(String tag) {
                if ("movie".equals(tag))
                    movie = new Movie();
            }

            @Override
            public void endElement(String tag) {
                // Data is set only when movie closes, so a reply without a movie element leaves
                // data null even when errCode is "0".
                if ("movie".equals(tag))
                    serResult.setData(movie);
            }

            @Override
            public void characters(String tag, String value) {
                if ("errCode".equals(tag)) {
                    // Compared exactly: "0" succeeds, while " 0" or "00" do not; errorCode keeps
                    // the text either way.
                    if (value.equals("0"))
                        serResult.setSuccess(true);
                    serResult.setErrorCode(value);
                } else if ("memo".equals(tag)) {
                    serResult.setErrorMsg(value);
                } else {
                    packMovie(movie, tag, value);
                }
            }
        });
        // The parse drives the listener synchronously, so serResult is complete once this returns.
        SAXService.getSerResult(xml, handler);
        return serResult;
    }

    /**
     * 点赞或取消点赞
     *
     * @param movieId
     * @param deviceId 手机设备id
     * @param like     1 点赞, 0 取消
     * @return only success, error code and message, no data
     * @throws Exception
     */
    public static SerResult<Void> likeMovie(String movieId, String deviceId, int like) throws Exception {
        HttpArgs ha = new HttpArgs();
        ha.put("movieId", movieId);
        ha.put("deviceId", deviceId);
        // Sent as text, e.g. 1 becomes "1"; the value is not checked here.
        ha.put("like", like + "");
        String xml = JsonHelper.jsonData(10008, ha, null);
        BaseHandler handler = new BaseHandler();
        final SerResult<Void> serResult = new SerResult<Void>();
        // Only errCode and memo are read; every other tag is ignored, so data stays null.
        handler.setOnReadXmlListener(new OnReadXmlListener() {
            @Override
            public void startElement(String tag) {
            }

            @Override
            public void endElement(String tag) {
            }

            @Override
            public void characters(String tag, String value) {
                if ("errCode".equals(tag)) {
                    if (value.equals("0"))
                        serResult.setSuccess(true);
                    serResult.setErrorCode(value);
                } else if ("memo".equals(tag)) {
                    serResult.setErrorMsg(value);
                }
            }
        });
        SAXService.getSerResult(xml, handler);
        return serResult;
    }

    /**
     * Shared parser for the movie list XML. Success is set only when errCode is exactly "0".
     * Field tags are read inside movie, which must itself sit inside movieList.
     */
    private static SerResult<List<Movie>> packMovies(String xml) throws Exception {
        BaseHandler handler = new BaseHandler();
        final SerResult<List<Movie>> serResult = new SerResult<List<Movie>>();
        handler.setOnReadXmlListener(new OnReadXmlListener() {
            List<Movie> list;
            Movie movie;

            @Override
            public void startElement(String tag) {
                // A second movieList would start a fresh list and drop the movies read so far.
                if ("movieList".equals(tag))
                    list = new ArrayList<Movie>();
                else if ("movie".equals(tag))
                    movie = new Movie();
            }

            @Override
            public void endElement(String tag) {
                // Data is set only when movieList closes: a reply with no movieList leaves data
                // null, while an empty movieList gives an empty list.
                if ("movieList".equals(tag))
                    serResult.setData(list);
                else if ("movie".equals(tag))
                    list.add(movie);
            }

            @Override
            public void characters(String tag, String value) {
                if ("errCode".equals(tag)) {
                    if (value.equals("0"))
                        serResult.setSuccess(true);
                    serResult.setErrorCode(value);
                } else if ("memo".equals(tag)) {
                    serResult.setErrorMsg(value);
                } else {
                    // BaseHandler reports text at each element's close, so the closes of movie and
                    // movieList also arrive here, and packMovie ignores those tags.
                    packMovie(movie, tag, value);
                }
            }
        });
        SAXService.getSerResult(xml, handler);
        return serResult;
    }

    /**
     * Maps one field of a movie element onto the movie; other tags are ignored.
     */
    private static void packMovie(Movie movie, String tag, String value) {
        // Tags are matched case-sensitively; a tag spelled MovieId would be skipped.
        if ("movieId".equals(tag)) {
            movie.setMovieId(value);
        } else if ("movieName".equals(tag)) {
            movie.setMovieName(value);
        } else if ("grade".equals(tag)) {
            movie.setGrade(value);
        } else if ("tmplateType".equals(tag)) {
            movie.setTmplateType(value);
        } else if ("jdPicAddr".equals(tag)) {
            movie.setJdPicAddr(value);
        } else if ("movieType".equals(tag)) {
            movie.setMovieType(value);
        } else if ("director".equals(tag)) {
            movie.setDirector(value);
        } else if ("actors".equals(tag)) {
            movie.setActors(value);
        } else if ("like".equals(tag)) {
            movie.setLike(Utils.parseInt(value));
        } else if ("likeFlag".equals(tag)) {
            // Only "1" marks a movie this device has liked.
            movie.setLikeFlag("1".equals(value));
        } else if ("releaseDate".equals(tag)) {
            movie.setReleaseDate(value);
        } else if ("movieLength".equals(tag)) {
            movie.setMovieLength(Utils.parseInt(value));
        } else if ("movieInfo".equals(tag)) {
            movie.setMovieInfo(value);
        }
    }
}
