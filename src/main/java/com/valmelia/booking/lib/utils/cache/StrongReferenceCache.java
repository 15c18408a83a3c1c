/*
 * Holds Cacheable objects in one shared instance, keyed by each object's own key, in a
 * synchronized map of strong references, so entries stay until removed or replaced.
 */
package com.valmelia.booking.lib.utils.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StrongReferenceCache {
	private static volatile StrongReferenceCache instance;
	
	private Map<String, Cacheable> innerCache;
	
	private StrongReferenceCache() {
		innerCache = Collections.synchronizedMap(new HashMap<String, Cacheable>());
	}
	
	public static StrongReferenceCache getInstance() {
        // Double-checked locking: the volatile field lets this unlocked check see a fully built
        // instance, and the check inside the lock stops two threads creating two.
        if (instance == null) {
            synchronized (StrongReferenceCache.class) {
                if (instance == null) {
                	instance = new StrongReferenceCache();
                }
            }
        }
        return instance;
    }
	
	public void putToCache(Cacheable cacheable){
		innerCache.put(cacheable.getKey(), cacheable);
	}
	
	public void removeFromCache(String key){
		innerCache.remove(key);
	}
	
	public Cacheable getFromCache(String key){
		return innerCache.get(key);
	}
}
