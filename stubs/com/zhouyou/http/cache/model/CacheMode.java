/* Stand-in for EasyHttp's cache modes (see EasyHttp.java): the stand-in never caches. */
package com.zhouyou.http.cache.model;

public enum CacheMode {
    NO_CACHE
}
