// Stand-in for the OkGo library (com.lzy.okgo): a small replacement that hands requests on to OkHttp 3.14.9.
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Neither keep nor read a cached result. */
    NO_CACHE,
    /** Keep each converted result under its cache key; a failed request gets the kept one instead. */
    REQUEST_FAILED_READ_CACHE
}
