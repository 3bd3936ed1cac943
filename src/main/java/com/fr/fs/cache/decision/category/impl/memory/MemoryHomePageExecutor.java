/*
 * Answers whether a home page ID exists, keeping each home page it finds in a concurrent map owned
 * by the single shared instance. On a miss it asks HomePageControl and stores the page only when
 * the result is non-null, so an absent ID is looked up again on every call until clearCache
 * empties the map.
 */
package com.fr.fs.cache.decision.category.impl.memory;

import com.fr.fs.base.entity.HomePage;
import com.fr.fs.control.HomePageControl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存中的首页缓存: 记录已存在的首页
 */
public class MemoryHomePageExecutor {

    private static final MemoryHomePageExecutor INSTANCE = new MemoryHomePageExecutor();

    private final Map<Long, HomePage> cacheMap = new ConcurrentHashMap<Long, HomePage>();

    public static MemoryHomePageExecutor getInstance() {
        return INSTANCE;
    }

    private MemoryHomePageExecutor() {
    }

    /**
     * 首页是否存在, 不在缓存中时从首页控制中读取
     */
    public boolean containCache(long homePageID) {
        if (cacheMap.containsKey(homePageID)) {
            return true;
        }
        try {
            HomePage homePage = HomePageControl.getInstance().getHomePage(homePageID);
            if (homePage != null) {
                cacheMap.put(homePageID, homePage);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public void clearCache() {
        cacheMap.clear();
    }
}
