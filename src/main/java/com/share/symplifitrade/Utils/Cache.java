/*
 * A process-wide LruCache created eagerly and reached through getInstance. Because sizeOf keeps
 * its default, the limit of 1024 counts entries, not bytes.
 */
package com.share.symplifitrade.Utils;

import android.util.LruCache;

/** One shared in-memory cache; the slider keeps its downloaded images here under "Home Images N". */
public class Cache
{
    private static Cache instance = new Cache();
    private LruCache<String, Object> lru = new LruCache<String, Object>(1024);

    public static Cache getInstance() {
        return instance;
    }

    public LruCache<String, Object> getLru() {
        return lru;
    }
}
