/*
 * Stand-in for the plug-in's movie server (not the real server): the data it serves, read from
 * the class path resource /movie-server-data.xml. One instance per server, changed by its calls.
 */
package com.jd.plug.movie.server;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

import javax.xml.parsers.DocumentBuilderFactory;

final class ServerData {

    static final DateTimeFormatter ORDER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-ddHH:mm:ss");

    /** A record: named values, those of a data element's attributes, read as text or numbers. */
    static class Rec {
        private final Map<String, String> values = new HashMap<>();
        final String text;

        Rec() {
            text = "";
        }

        Rec(Element e) {
            NamedNodeMap map = e.getAttributes();
            for (int i = 0; i < map.getLength(); i++)
                values.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
            text = e.getTextContent().trim();
        }

        String s(String name) {
            return values.containsKey(name) ? values.get(name) : "";
        }

        int i(String name) {
            return s(name).isEmpty() ? 0 : Integer.parseInt(s(name));
        }

        double d(String name) {
            return s(name).isEmpty() ? 0 : Double.parseDouble(s(name));
        }

        /** A space-separated value as a list. */
        List<String> words(String name) {
            return s(name).trim().isEmpty() ? new ArrayList<String>() : Arrays.asList(s(name).trim().split("\\s+"));
        }

        /** Sets a value; null removes it. */
        Rec set(String name, Object value) {
            if (value == null)
                values.remove(name);
            else
                values.put(name, String.valueOf(value));
            return this;
        }
    }

    static final class Cinema extends Rec {
        final List<Rec> templates;
        final Map<String, Hall> halls = new LinkedHashMap<>();
        final List<Show> shows = new ArrayList<>();
        String regionName = "";

        Cinema(Element e) {
            super(e);
            templates = recs(e, "template");
        }
    }

    /** A screen, its seats from a layout: one string per row, o seat, L/R couple left/right. */
    static final class Hall extends Rec {
        final List<Seat> seats = new ArrayList<>();
        final Map<String, Seat> byNumber = new HashMap<>(); // "row:number"

        Hall(Element e, List<String> rows) {
            super(e);
            for (int r = 1; r <= rows.size(); r++) {
                int number = 0;
                for (int col = 1; col <= rows.get(r - 1).length(); col++) {
                    int kind = "oLR".indexOf(rows.get(r - 1).charAt(col - 1));
                    if (kind < 0)
                        continue; // an aisle: no seat
                    Seat s = new Seat();
                    s.row = r;
                    s.col = col;
                    s.number = r + ":" + ++number;
                    s.state = kind == 0 ? 0 : kind + 2;
                    seats.add(s);
                    byNumber.put(s.number, s);
                }
            }
        }
    }

    /** One seat; state 0 plain, 3/4 couple left/right. */
    static final class Seat {
        int row, col, state;
        String number;
    }

    /** A movie's shows in a hall: on the days (offsets from today) at the times; seats sold. */
    static final class Show extends Rec {
        final Cinema cinema;
        final Hall hall;
        final List<String> days = words("days"), times = words("times"), sold = words("sold");

        Show(Element e, Cinema cinema) {
            super(e);
            this.cinema = cinema;
            hall = cinema.halls.get(s("hall"));
        }
    }

    final Map<String, String> agents = new HashMap<>();
    final Map<String, Rec> cities = new LinkedHashMap<>(); // sorted by cityPy
    final Map<String, List<Rec>> regions = new HashMap<>(); // by city id
    final Map<String, Rec> movies = new LinkedHashMap<>();
    final Map<String, Cinema> cinemas = new LinkedHashMap<>();
    final Map<String, Show> shows = new HashMap<>();
    final List<Rec> banners, coupons;
    /** Orders with the fields of the order list reply, plus pin and cinemaId. */
    final List<Rec> orders;

    private ServerData(Element root) {
        for (Rec agent : recs(root, "agent"))
            agents.put(agent.s("id"), agent.s("name"));
        Map<String, List<String>> layouts = new HashMap<>();
        for (Element layout : children(root, "layout")) {
            List<String> rows = new ArrayList<>();
            recs(layout, "row").forEach(row -> rows.add(row.text));
            layouts.put(layout.getAttribute("id"), rows);
        }
        recs(root, "city").stream().sorted(Comparator.comparing((Rec c) -> c.s("py")).thenComparingInt(c -> c.i("id")))
                .forEach(c -> cities.put(c.s("id"), c));
        Map<String, String> regionNames = new HashMap<>();
        for (Element city : children(root, "city")) {
            regions.put(city.getAttribute("id"), recs(city, "region"));
            recs(city, "region").forEach(region -> regionNames.put(region.s("code"), region.s("name")));
        }
        recs(root, "movie").forEach(movie -> movies.put(movie.s("id"), movie));
        for (Element e : children(root, "cinema")) {
            Cinema c = new Cinema(e);
            c.regionName = regionNames.get(c.s("region"));
            for (Element h : children(e, "hall"))
                c.halls.put(h.getAttribute("id"), new Hall(h, layouts.get(h.getAttribute("layout"))));
            for (Element s : children(e, "show")) {
                Show show = new Show(s, c);
                c.shows.add(show);
                shows.put(show.s("id"), show);
            }
            cinemas.put(c.s("id"), c);
        }
        banners = recs(root, "banner");
        coupons = recs(root, "coupon");
        orders = recs(root, "order");
        for (Rec o : orders)
            o.set("buyTime", monthTime(o.s("buy"))).set("watchTime", monthTime(o.s("watch")));
    }

    static ServerData load() {
        try (InputStream in = ServerData.class.getResourceAsStream("/movie-server-data.xml")) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            return new ServerData(root);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /movie-server-data.xml from the class path", e);
        }
    }

    /** "monthOffset/dayOfMonth HH:mm:ss" from this month as an order time; null for "". */
    private static String monthTime(String spec) {
        if (spec.isEmpty())
            return null;
        String[] p = spec.split("[/ ]");
        LocalDate month = LocalDate.now().plusMonths(Integer.parseInt(p[0]));
        LocalDate day = month.withDayOfMonth(Math.min(Integer.parseInt(p[1]), month.lengthOfMonth()));
        return day.atTime(LocalTime.parse(p[2])).format(ORDER_TIME);
    }

    private static List<Rec> recs(Element parent, String tag) {
        List<Rec> list = new ArrayList<>();
        children(parent, tag).forEach(e -> list.add(new Rec(e)));
        return list;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && tag.equals(n.getNodeName()))
                list.add((Element) n);
        }
        return list;
    }
}
