/*
 * Process-wide static LRU cache that is built lazily on first use and sized in bytes through the
 * sizeOf override.
 */
package com.solnelix.bonfire;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BonfireCache {
    private static LruCache<Object, Object> cache;
    /**
     * Read only when the cache is first built, so changing it later does not resize the existing
     * cache.
     */
    public static int cacheSize = 1024*1024*16; // 16MiB
	
    /**
     * Inserts only when the key is absent, which keeps an existing entry; put below replaces it. A
     * null key or value is ignored by both methods.
     */
    public static void set(Object key, Object value){
        LruCache<Object, Object> temp_cache = getCache();
        if (key != null && value != null && temp_cache.get(key) == null) {
            temp_cache.put(key,value);
        }
    }
    public static void put(Object key, Object value){
        LruCache<Object, Object> temp_cache = getCache();
        if (key != null && value != null) {
            temp_cache.put(key,value);
        }
    }
    public static Object get(Object key){
        return getCache().get(key);
    }
    public static LruCache<Object, Object> getCache(){
        if (cache == null) {
            cache = new LruCache<Object, Object>(cacheSize) {
                // cacheSize is in bytes: a bitmap counts its pixel bytes, any other value one byte
                @Override
                protected int sizeOf(Object key, Object value) {
                    return (value instanceof Bitmap) ? ((Bitmap) value).getRowBytes() * ((Bitmap) value).getHeight() : 1;
                }
            };
        }
        return cache;
    }
}
