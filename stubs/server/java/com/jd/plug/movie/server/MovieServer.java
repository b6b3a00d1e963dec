/*
 * Stand-in for the plug-in's movie server (not the real server). It answers the function codes that
 * the plug-in's service/* classes send, from movie-server-data.xml and from what earlier calls did
 * (likes, seat locks, orders, used coupons), all kept in memory per instance. It listens on
 * 127.0.0.1: POST / with form fields "fun" + arguments gives an XML reply; GET /web/<id>.html a
 * banner's page; any other GET the placeholder image.
 */
package com.jd.plug.movie.server;

import com.jd.plug.movie.server.ServerData.Cinema;
import com.jd.plug.movie.server.ServerData.Rec;
import com.jd.plug.movie.server.ServerData.Seat;
import com.jd.plug.movie.server.ServerData.Show;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

public class MovieServer {

    private static final DateTimeFormatter ORDER_TIME = ServerData.ORDER_TIME;
    private static final DateTimeFormatter SHOW_TIME = DateTimeFormatter.ofPattern("yyyy-MM-ddHH:mm");
    private static final DateTimeFormatter PLAN_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmm");
    private static final String[] ORDER_FIELDS = {"jdErpId", "movieOrderId", "myOrderStatus", "buyTime",
        "orderShowName", "totalAmount", "onlineMoney", "detailId", "mobile", "cinemaName", "movieName",
        "templateName", "totalNum", "payType", "watchTime", "seatInfo"};

    private final int port;
    private final ServerData data = ServerData.load();
    private final Map<String, Set<String>> likes = new HashMap<>(); // movieId -> deviceIds
    private final List<Lock> locks = new ArrayList<>();
    private int lastId = 100000;
    private HttpServer http;
    private byte[] placeholder;

    /** Seats held for a pin on one plan; ordered once 10013 used them. */
    private static final class Lock {
        String id, pin, planId;
        List<String> seats;
        boolean ordered;
    }

    /** One start of a show, its id "showId-yyyyMMdd-HHmm". */
    private static final class Plan {
        final Show show;
        final LocalDateTime at;

        Plan(Show show, LocalDateTime at) {
            this.show = show;
            this.at = at;
        }

        String id() {
            return show.s("id") + "-" + at.format(PLAN_TIME);
        }
    }

    /** A refused request, answered with errCode code and the memo. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Refusal(String code, String memo) {
            super(memo);
            this.code = code;
        }
    }

    /** Reply builder: <result> holding errCode, memo and the elements added, text escaped. */
    private static final class Reply {
        private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");

        Reply(String code, String memo) {
            add("errCode", code).add("memo", memo);
        }

        static Reply ok() {
            return new Reply("0", "成功");
        }

        Reply open(String tag) {
            sb.append('<').append(tag).append('>');
            return this;
        }

        Reply close(String tag) {
            sb.append("</").append(tag).append('>');
            return this;
        }

        /** The element with value as its text; nothing for null. */
        Reply add(String tag, Object value) {
            if (value == null)
                return this;
            sb.append('<').append(tag).append('>');
            sb.append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            return close(tag);
        }

        @Override
        public String toString() {
            return sb + "</result>";
        }
    }

    public MovieServer(int port) {
        this.port = port;
    }

    public void start() {
        try {
            try (InputStream in = MovieServer.class.getResourceAsStream("/placeholder.png")) {
                placeholder = readAll(Objects.requireNonNull(in, "placeholder.png is not on the class path"));
            }
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            http.createContext("/", this::exchange);
            http.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        if (http != null)
            http.stop(0);
        http = null;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && "/".equals(path)) {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                send(ex, 200, "text/xml; charset=UTF-8", answer(form(body)).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/web/\\w+\\.html")) {
                send(ex, 200, "text/html; charset=UTF-8", page(path.substring(5, path.length() - 5)));
            } else {
                send(ex, 200, "image/png", placeholder);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The page of the type 1 banner with this id. */
    private byte[] page(String id) {
        Rec banner = data.banners.stream().filter(b -> b.s("id").equals(id) && "1".equals(b.s("type")))
                .findFirst().orElse(null);
        String title = banner == null ? "页面不存在" : banner.s("title"), text = banner == null ? "" : banner.text;
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                        URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- dispatcher

    synchronized String answer(Map<String, String> a) {
        String fun = arg(a, "fun", "");
        try {
            switch (fun) {
                case "1002": return cities();
                case "10014": return cityByLocation(a);
                case "3002": return regions(a);
                case "10001": return banners();
                case "10005": case "10006": case "10007": return cinemas(fun, a);
                case "10002": case "10003": return movies(fun, a);
                case "10004": return movie(Reply.ok(), movie(a), a.get("deviceId")).toString();
                case "10008": return like(a);
                case "4002": return tickets(a);
                case "10009": return plans(a);
                case "10010": return seats(a);
                case "10011": return lockSeats(a);
                case "10013": return submitOrder(a);
                case "5001": return orderList(a);
                case "10012": return orderInfo(a);
                case "10016": return coupons(a);
                default: throw new Refusal("1", "未知的功能号：" + fun);
            }
        } catch (Refusal r) {
            return new Reply(r.code, r.getMessage()).toString();
        } catch (RuntimeException e) {
            return new Reply("9", "服务器错误：" + e).toString();
        }
    }

    // ---------------------------------------------------------------- cities, banners

    private String cities() {
        Reply r = Reply.ok().open("cityList");
        data.cities.values().forEach(c -> city(r, c));
        return r.close("cityList").toString();
    }

    private static void city(Reply r, Rec c) {
        r.open("cityInfo").add("cityId", c.s("id")).add("cityPy", c.s("py")).add("cityName", c.s("name"))
                .close("cityInfo");
    }

    /** 10014: the city nearest to lat/lng. */
    private String cityByLocation(Map<String, String> a) {
        double lat = number(a, "lat"), lng = number(a, "lng");
        require(located(lat, lng), "缺少经纬度，无法定位城市");
        Reply r = Reply.ok();
        city(r, Collections.min(data.cities.values(),
                Comparator.comparingDouble(c -> km(lat, lng, c.d("lat"), c.d("lng")))));
        return r.toString();
    }

    private String regions(Map<String, String> a) {
        Reply r = Reply.ok().open("regionList");
        for (Rec region : data.regions.get(city(a).s("id")))
            r.open("regionInfo").add("regionCode", region.s("code")).add("regionName", region.s("name"))
                    .add("py", region.s("py")).close("regionInfo");
        return r.close("regionList").toString();
    }

    /** Image URLs and the type 1 page URLs are on this server; type 2 urls are movie ids. */
    private String banners() {
        Reply r = Reply.ok().open("bannerList");
        for (Rec b : data.banners)
            r.open("banner").add("id", b.s("id")).add("url", ("1".equals(b.s("type")) ? getUrl() : "") + b.s("url"))
                    .add("type", b.s("type")).add("imgurl", getUrl() + b.s("img")).add("status", 1).close("banner");
        return r.close("bannerList").toString();
    }

    // ---------------------------------------------------------------- cinemas

    /** 10005 the 3 nearest, 10007 all, 10006 those with shows of movieId; sorted by sortType. */
    private String cinemas(String fun, Map<String, String> a) {
        int cityId = city(a).i("id");
        double lat = number(a, "lat"), lng = number(a, "lng");
        String pin = a.get("pin");
        String movieId = "10006".equals(fun) ? movie(a).s("id") : null;
        List<Cinema> list = data.cinemas.values().stream()
                .filter(c -> c.i("city") == cityId && (movieId == null || !showsOf(c, movieId).isEmpty()))
                .collect(Collectors.toList());
        Comparator<Cinema> nearest = Comparator.comparingDouble(c -> distance(c, lat, lng));
        String sort = "10005".equals(fun) ? "3" : arg(a, "sortType", "3");
        if ("2".equals(sort))
            list.sort(Comparator.comparingDouble(MovieServer::lowestPrice).thenComparing(nearest));
        else if ("1".equals(sort))
            list.sort(Comparator.comparingLong((Cinema c) -> -ordersAt(c, pin)).thenComparing(nearest));
        else if ("3".equals(sort))
            list.sort(nearest);
        else
            throw new Refusal("1", "排序方式无效：" + sort);
        if ("10005".equals(fun) && list.size() > 3)
            list = list.subList(0, 3);

        Reply r = Reply.ok().open("cinemaList");
        for (Cinema c : list) {
            r.open("cinemaInfo").add("cinemaId", c.s("id")).add("cinemaName", c.s("name"))
                    .add("regionId", c.s("region")).add("regionName", c.regionName).add("address", c.s("address"))
                    .add("temPrice", money(temPrice(c))).add("planPrice", money(planPrice(c)))
                    .add("cinemaDistance", distance(c, lat, lng)).add("isFreqCinema", ordersAt(c, pin) > 0 ? 1 : 0);
            if (movieId != null)
                r.add("showTime", showsOf(c, movieId).stream().filter(s -> s.days.contains("0"))
                        .flatMap(s -> s.times.stream()).sorted().collect(Collectors.joining(" ")));
            r.close("cinemaInfo");
        }
        return r.close("cinemaList").toString();
    }

    /** Lowest e-ticket price, 0 without e-tickets. */
    private static double temPrice(Cinema c) {
        return c.templates.stream().mapToDouble(t -> t.d("jd")).min().orElse(0);
    }

    /** Lowest show price, 0 without shows. */
    private static double planPrice(Cinema c) {
        return c.shows.stream().mapToDouble(s -> s.d("price")).min().orElse(0);
    }

    /** The lower of the two, 0 meaning none. */
    private static double lowestPrice(Cinema c) {
        return DoubleStream.of(temPrice(c), planPrice(c)).filter(x -> x > 0).min().orElse(0);
    }

    private long ordersAt(Cinema c, String pin) {
        return data.orders.stream().filter(o -> o.s("cinemaId").equals(c.s("id")) && o.s("pin").equals(pin)).count();
    }

    private static List<Show> showsOf(Cinema c, String movieId) {
        return c.shows.stream().filter(s -> s.s("movie").equals(movieId)).collect(Collectors.toList());
    }

    /** Distance in km rounded to one decimal, 0 without a location. */
    private static double distance(Cinema c, double lat, double lng) {
        return located(lat, lng) ? Math.round(km(lat, lng, c.d("lat"), c.d("lng")) * 10) / 10.0 : 0;
    }

    /** Haversine distance. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static boolean located(double lat, double lng) {
        return !Double.isNaN(lat) && !Double.isNaN(lng) && (lat != 0 || lng != 0);
    }

    // ---------------------------------------------------------------- movies

    /**
     * 10002 the city's movies now showing; 10003 those of the city or the cinema by playType. A
     * cinema with e-tickets lists every movie showing in its city, one with shows only its own.
     */
    private String movies(String fun, Map<String, String> a) {
        int play = "10002".equals(fun) ? 1 : (int) number(a, "playType");
        require(play == 1 || play == 2, "playType无效");
        Cinema cinema = "10003".equals(fun) && !arg(a, "cinemaId", "").isEmpty() ? cinema(a) : null;
        int cityId = cinema != null ? cinema.i("city") : city(a).i("id");
        Reply r = Reply.ok().open("movieList");
        for (Rec m : data.movies.values())
            if (m.i("play") == play && (play == 2 || showing(m.s("id"), cinema, cityId)))
                movie(r, m, a.get("deviceId"));
        return r.close("movieList").toString();
    }

    /** Whether the movie has shows in the cinema if it has shows only, else in any of the city. */
    private boolean showing(String movieId, Cinema cinema, int cityId) {
        if (cinema != null && cinema.templates.isEmpty())
            return !showsOf(cinema, movieId).isEmpty();
        return data.cinemas.values().stream().anyMatch(c -> c.i("city") == cityId && !showsOf(c, movieId).isEmpty());
    }

    private Reply movie(Reply r, Rec m, String deviceId) {
        boolean liked = likes.containsKey(m.s("id")) && likes.get(m.s("id")).contains(deviceId);
        return r.open("movie").add("movieId", m.s("id")).add("movieName", m.s("name")).add("grade", m.s("grade"))
                .add("tmplateType", m.s("tmplateType")).add("jdPicAddr", m.s("pic")).add("movieType", m.s("type"))
                .add("director", m.s("director")).add("actors", m.s("actors")).add("like", m.i("like"))
                .add("likeFlag", liked ? 1 : 0).add("releaseDate", LocalDate.now().plusDays(m.i("release")))
                .add("movieLength", m.i("length")).add("movieInfo", m.text).close("movie");
    }

    /** 10008: like 1 adds the device's like, 0 takes it back; the count follows. */
    private String like(Map<String, String> a) {
        Rec m = movie(a);
        String device = required(a, "deviceId", "缺少设备号");
        Set<String> devices = likes.computeIfAbsent(m.s("id"), k -> new HashSet<>());
        boolean like = "1".equals(arg(a, "like", ""));
        require(like || "0".equals(arg(a, "like", "")), "参数like无效");
        require(like ? devices.add(device) : devices.remove(device),
                like ? "您已经赞过这部影片了" : "您还没有赞过这部影片");
        m.set("like", m.i("like") + (like ? 1 : -1));
        return Reply.ok().toString();
    }

    // ---------------------------------------------------------------- e-tickets, shows, seats

    private String tickets(Map<String, String> a) {
        Cinema c = cinema(a);
        Reply r = Reply.ok().open("templateList");
        for (Rec t : c.templates)
            r.open("template").add("tempId", t.s("id")).add("cinemaId", c.s("id")).add("tmpType", t.s("type"))
                    .add("agentId", t.s("agent")).add("tempName", t.s("name")).add("marketPrice", money(t.d("market")))
                    .add("minPrice", money(t.d("min"))).add("jdPrice", money(t.d("jd"))).add("enableDay", t.i("days"))
                    .add("invalidateDate", LocalDate.now().plusDays(t.i("days")) + " 00:00:00").add("yn", 1)
                    .add("agentName", data.agents.get(t.s("agent"))).close("template");
        return r.close("templateList").toString();
    }

    /** 10009: the movie's shows in the cinema on the day of issueType (1 today ... 3). */
    private String plans(Map<String, String> a) {
        Cinema c = cinema(a);
        Rec m = movie(a);
        int issue = (int) number(a, "issueType");
        require(issue >= 1 && issue <= 3, "issueType无效");
        LocalDate day = LocalDate.now().plusDays(issue - 1);
        List<Plan> list = new ArrayList<>();
        for (Show s : showsOf(c, m.s("id")))
            if (s.days.contains(String.valueOf(issue - 1)))
                s.times.forEach(time -> list.add(new Plan(s, day.atTime(LocalTime.parse(time)))));
        list.sort(Comparator.comparing((Plan p) -> p.at));
        Reply r = Reply.ok().open("body");
        for (Plan p : list)
            r.open("moviePlanShow").add("pid", p.id()).add("ptime", p.at.toLocalTime())
                    .add("pendtime", p.at.toLocalTime().plusMinutes(m.i("length"))).add("ptype", p.show.s("type"))
                    .add("hallName", p.show.hall.s("name"))
                    .add("pnum", p.show.hall.seats.size() - taken(p, null).size())
                    .add("pmarket", money(p.show.d("market"))).add("pprice", money(p.show.d("price")))
                    .add("pagent", data.agents.get(c.s("agent"))).close("moviePlanShow");
        return r.close("body").toString();
    }

    /** The plan of an id, if it is a start of its show from today to the day after tomorrow. */
    private Plan plan(String planId) {
        int cut = planId == null ? -1 : planId.indexOf('-');
        try {
            Show show = data.shows.get(planId.substring(0, cut));
            LocalDateTime at = LocalDateTime.parse(planId.substring(cut + 1), PLAN_TIME);
            long day = ChronoUnit.DAYS.between(LocalDate.now(), at.toLocalDate());
            if (show.days.contains(String.valueOf(day)) && show.times.contains(at.toLocalTime().toString()))
                return new Plan(show, at);
        } catch (RuntimeException e) {
            // not a plan id: refused below
        }
        throw new Refusal("5", "场次不存在或已停止售票");
    }

    /** Seat numbers sold for the plan: of the data and of every lock but exceptPin's pending one. */
    private Set<String> taken(Plan p, String exceptPin) {
        Set<String> set = new HashSet<>(p.show.sold);
        for (Lock l : locks)
            if (l.planId.equals(p.id()) && (l.ordered || !l.pin.equals(exceptPin)))
                set.addAll(l.seats);
        return set;
    }

    /** 10010: the hall as "row:col;row:number;state" strings, sold seats with state 1. */
    private String seats(Map<String, String> a) {
        Plan p = plan(a.get("planId"));
        Set<String> taken = taken(p, null);
        Reply r = Reply.ok().open("appSeatInfoShow").add("movieId", p.show.s("movie")).add("planId", p.id())
                .add("hallId", p.show.hall.s("id")).add("hallName", p.show.hall.s("name"))
                .add("showTime", p.at.format(SHOW_TIME)).add("saleEndTime", p.at.minusMinutes(30).format(SHOW_TIME))
                .add("tMarketPrice", money(p.show.d("market"))).add("jdPrice", money(p.show.d("price")))
                .add("seatCount", p.show.hall.seats.size()).open("seat");
        for (Seat s : p.show.hall.seats)
            r.add("string", s.row + ":" + s.col + ";" + s.number + ";" + (taken.contains(s.number) ? 1 : s.state));
        return r.close("seat").close("appSeatInfoShow").toString();
    }

    /** 10011: locks free seats for the pin, replacing its earlier pending lock on the plan. */
    private String lockSeats(Map<String, String> a) {
        Plan p = plan(a.get("planId"));
        String pin = required(a, "pin", "请先登录");
        mobile(a);
        List<String> seats = split(a.get("seat"));
        require(!seats.isEmpty() && seats.size() <= 4 && new HashSet<>(seats).size() == seats.size(),
                "请选择1至4个座位");
        Set<String> taken = taken(p, pin);
        for (String number : seats) {
            Seat s = p.show.hall.byNumber.get(number);
            require(s != null, "座位不存在：" + number);
            if (taken.contains(number))
                throw new Refusal("3", seatText(Collections.singletonList(number)) + "已被占用，请重新选择");
            // a couple seat's partner is next to it: right of the left one (3), left of the right one (4)
            int partner = p.show.hall.seats.indexOf(s) + (s.state == 3 ? 1 : -1);
            require(s.state == 0 || seats.contains(p.show.hall.seats.get(partner).number), "情侣座需成对选择");
        }
        locks.removeIf(l -> !l.ordered && l.pin.equals(pin) && l.planId.equals(p.id()));
        Lock lock = new Lock();
        lock.id = "L" + ++lastId;
        lock.pin = pin;
        lock.planId = p.id();
        lock.seats = seats;
        locks.add(lock);
        return Reply.ok().open("appLockSeatInfoShow").add("agentOrderId", lock.id)
                .add("agentId", p.show.cinema.s("agent")).close("appLockSeatInfoShow").toString();
    }

    // ---------------------------------------------------------------- orders, coupons

    /** 10013: checks an order of locked seats or of an e-ticket and creates it. */
    private String submitOrder(Map<String, String> a) {
        String pin = required(a, "pin", "请先登录");
        Cinema c = cinema(a);
        require(c.s("city").equals(a.get("cityId")), "影院不在所选城市");
        int num = (int) number(a, "num");
        require(num >= 1 && num <= 10, "购买数量无效");
        Rec o = new Rec().set("pin", pin).set("mobile", mobile(a)).set("cinemaId", c.s("id"))
                .set("cinemaName", c.s("name")).set("totalNum", num);
        Lock lock = null;
        double price;
        if (!arg(a, "agentOrderId", "").isEmpty()) {
            lock = locks.stream().filter(l -> l.id.equals(a.get("agentOrderId"))).findFirst().orElse(null);
            require(lock != null && lock.pin.equals(pin) && lock.planId.equals(a.get("planId")),
                    "锁座信息无效，请重新选座");
            require(!lock.ordered, "该锁座已下单");
            Plan p = plan(lock.planId);
            require(p.show.cinema == c, "场次不属于该影院");
            require(!a.containsKey("seatInfo")
                    || new HashSet<>(split(a.get("seatInfo"))).equals(new HashSet<>(lock.seats)),
                    "座位与锁座不一致");
            require(num == lock.seats.size(), "购买数量与座位数不一致");
            price = p.show.d("price");
            String movie = data.movies.get(p.show.s("movie")).s("name"), hall = p.show.hall.s("name");
            o.set("movieName", movie).set("templateName", hall + " " + p.show.s("type"))
                    .set("seatInfo", hall + "/" + seatText(lock.seats)).set("watchTime", p.at.format(ORDER_TIME))
                    .set("orderShowName", "《" + movie + "》 " + num + "张");
        } else {
            Rec t = c.templates.stream().filter(x -> x.s("id").equals(a.get("tempId"))).findFirst().orElse(null);
            require(t != null, "该影院没有这种电子券");
            require(arg(a, "tempType", t.s("type")).equals(t.s("type"))
                    && arg(a, "agentId", t.s("agent")).equals(t.s("agent")), "电子券信息不一致");
            price = t.d("jd");
            o.set("templateName", t.s("name"))
                    .set("orderShowName", c.s("name") + " " + t.s("name") + " " + num + "张");
        }

        // the sums: total = price x num; a coupon or beans, not both, up to the total
        double total = number(a, "totalFee");
        double discount = number(a, "discountMoney", 0), beans = number(a, "jdouPrice", 0);
        require(Math.abs(total - price * num) < 0.005, "订单金额不正确，应为" + money(price * num));
        require(discount >= 0 && beans >= 0 && discount + beans <= total + 0.005, "优惠金额不正确");
        require(discount == 0 || beans == 0, "京豆和优惠券不能同时使用");
        List<Rec> used = new ArrayList<>();
        for (String id : split(arg(a, "couponIds", "").replace(',', '|'))) {
            Rec coupon = data.coupons.stream().filter(x -> x.s("id").equals(id) && x.s("pin").equals(pin))
                    .findFirst().orElse(null);
            require(coupon != null, "优惠券不存在：" + id);
            require(coupon.i("status") == 1, "优惠券不可用：" + id);
            require(coupon.i("type") != 1 || coupon.d("quota") <= total + 0.005,
                    "未达到优惠券使用条件：" + id);
            used.add(coupon);
        }
        require(discount <= used.stream().mapToDouble(x -> x.d("discount")).sum() + 0.005,
                "优惠金额超出优惠券面额");

        double online = Math.round((total - discount - beans) * 100) / 100.0;
        String jdErpId = String.valueOf(880000000L + ++lastId);
        o.set("jdErpId", jdErpId).set("movieOrderId", "MO" + jdErpId).set("detailId", "D" + jdErpId)
                .set("myOrderStatus", online > 0 ? 1 : 2).set("payType", (int) number(a, "payType", 2))
                .set("totalAmount", money(total)).set("onlineMoney", money(online))
                .set("buyTime", LocalDateTime.now().format(ORDER_TIME));
        data.orders.add(o);
        used.forEach(x -> x.set("status", 2));
        if (lock != null)
            lock.ordered = true;
        return Reply.ok().open("body").add("jdErpId", jdErpId).add("movieOrderId", o.s("movieOrderId"))
                .add("totalAmount", money(total)).add("payType", o.s("payType")).add("onlineAmount", money(online))
                .close("body").toString();
    }

    /** 5001: the pin's orders bought this month (history 1) or earlier (2), latest first. */
    private String orderList(Map<String, String> a) {
        String pin = required(a, "pin", "请先登录");
        int history = (int) number(a, "history");
        require(history == 1 || history == 2, "history无效");
        Reply r = Reply.ok().open("movieOrderList");
        data.orders.stream()
                .filter(o -> o.s("pin").equals(pin) && (history == 1) == YearMonth.now().equals(
                        YearMonth.from(LocalDateTime.parse(o.s("buyTime"), ORDER_TIME))))
                .sorted(Comparator.comparing((Rec o) -> o.s("buyTime")).thenComparing(o -> o.s("jdErpId")).reversed())
                .forEach(o -> order(r.open("movieOrder"), o).close("movieOrder"));
        return r.close("movieOrderList").toString();
    }

    private String orderInfo(Map<String, String> a) {
        String pin = required(a, "pin", "请先登录");
        Rec order = data.orders.stream().filter(o -> o.s("pin").equals(pin) && o.s("jdErpId").equals(a.get("jdErpId")))
                .findFirst().orElseThrow(() -> new Refusal("1", "订单不存在"));
        return order(Reply.ok().open("req"), order).close("req").toString();
    }

    private static Reply order(Reply r, Rec o) {
        for (String field : ORDER_FIELDS)
            if (!o.s(field).isEmpty())
                r.add(field, o.s(field));
        return r;
    }

    /** 10016: the pin's coupons, good for every movie. */
    private String coupons(Map<String, String> a) {
        String pin = required(a, "pin", "请先登录");
        Reply r = Reply.ok().open("couponList");
        for (Rec c : data.coupons)
            if (c.s("pin").equals(pin))
                r.open("coupon").add("couponId", c.s("id")).add("couponType", c.i("type"))
                        .add("discount", money(c.d("discount"))).add("quota", money(c.d("quota")))
                        .add("beginTime", LocalDate.now().plusDays(c.i("begin")))
                        .add("endTime", LocalDate.now().plusDays(c.i("end"))).add("couponLimitType", 0)
                        .add("couponLimitInfo", "全部影片").add("status", c.i("status")).close("coupon");
        return r.close("couponList").toString();
    }

    // ---------------------------------------------------------------- argument helpers

    private Rec city(Map<String, String> a) {
        return found(data.cities.get(arg(a, "cityId", "")), "城市不存在：" + a.get("cityId"));
    }

    private Cinema cinema(Map<String, String> a) {
        return found(data.cinemas.get(arg(a, "cinemaId", "")), "影院不存在：" + a.get("cinemaId"));
    }

    private Rec movie(Map<String, String> a) {
        return found(data.movies.get(arg(a, "movieId", "")), "影片不存在：" + a.get("movieId"));
    }

    private static <T> T found(T value, String memo) {
        require(value != null, memo);
        return value;
    }

    private static String mobile(Map<String, String> a) {
        String mobile = arg(a, "mobile", "");
        require(mobile.matches("1\\d{10}"), "请填写正确的手机号");
        return mobile;
    }

    private static String arg(Map<String, String> a, String name, String fallback) {
        String v = a.get(name);
        return v == null || v.trim().isEmpty() ? fallback : v.trim();
    }

    /** The argument, refused with errCode 2 and the memo when empty. */
    private static String required(Map<String, String> a, String name, String memo) {
        String v = arg(a, name, "");
        if (v.isEmpty())
            throw new Refusal("2", memo);
        return v;
    }

    /** The argument as a number, NaN when missing or not a number. */
    private static double number(Map<String, String> a, String name) {
        try {
            return Double.parseDouble(arg(a, name, ""));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static double number(Map<String, String> a, String name, double fallback) {
        double v = number(a, name);
        return Double.isNaN(v) ? fallback : v;
    }

    /** "a|b" as a list, empty for null or blank. */
    private static List<String> split(String s) {
        return Arrays.stream((s == null ? "" : s).split("\\|")).map(String::trim).filter(x -> !x.isEmpty())
                .collect(Collectors.toList());
    }

    private static void require(boolean condition, String memo) {
        if (!condition)
            throw new Refusal("1", memo);
    }

    /** Seat numbers "5:6", "5:7" as "5排6座 5排7座". */
    private static String seatText(List<String> numbers) {
        return numbers.stream().map(n -> n.replace(":", "排") + "座").collect(Collectors.joining(" "));
    }

    /** A sum of money as text: 35, 35.5, 35.25. */
    private static String money(double v) {
        return BigDecimal.valueOf(Math.round(v * 100) / 100.0).stripTrailingZeros().toPlainString();
    }
}
