// Stand-in for the OkGo library (com.lzy.okgo): a small replacement that hands requests on to OkHttp 3.14.9.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    private final Map<String, String> map = new LinkedHashMap<>();

    /** Keeps insertion order; a null value is sent as "". */
    public void put(String key, String value) {
        map.put(key, value == null ? "" : value);
    }

    /** The parameters in insertion order (used by the requests). */
    public Map<String, String> entries() { return map; }
}
