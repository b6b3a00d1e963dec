/*
 * Ordered list of request parameters built with put; getPars hands back the live list itself, so
 * later puts show through it.
 */
package com.jd.plug.movie.models;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpArgs {

    List<NameValuePair> pars;

    public List<NameValuePair> getPars() {
        return pars;
    }

    public HttpArgs() {
        pars = new ArrayList<NameValuePair>();
    }

    public void put(String key, String value) {
        // Duplicate keys are kept in insertion order.
        pars.add(new BasicNameValuePair(key, value));
    }
}
