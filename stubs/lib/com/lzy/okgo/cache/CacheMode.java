// Stand-in for OkGo 3 (com.lzy.okgo), which no registry serves; only the members this app calls.
package com.lzy.okgo.cache;

/** Only NO_CACHE is used: every request goes to the network. */
public enum CacheMode {
    NO_CACHE
}
