/*
 * Hands out one shared lock object per id with a reference count, and drops it from the map when
 * the last holder releases it. Each thread keeps a stack of the locks it took. Calls must
 * therefore pair getIDLock with releaseIDLock, in last-in-first-out order, on the same thread.
 */
package com.fr.fs.cache;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 按ID发放锁对象: 同一ID在被持有期间总是同一个锁, 无人持有时释放.
 * releaseIDLock释放当前线程最近取得的锁.
 */
public class IDLockCreator {

    private final Map<Long, IDLock> locks = new HashMap<Long, IDLock>();

    private final ThreadLocal<LinkedList<IDLock>> held = new ThreadLocal<LinkedList<IDLock>>() {
        protected LinkedList<IDLock> initialValue() {
            return new LinkedList<IDLock>();
        }
    };

    public Object getIDLock(long id) {
        IDLock lock;
        synchronized (locks) {
            lock = locks.get(id);
            if (lock == null) {
                lock = new IDLock(id);
                locks.put(id, lock);
            }
            lock.count++;
        }
        held.get().push(lock);
        return lock;
    }

    public void releaseIDLock() {
        LinkedList<IDLock> stack = held.get();
        // Releasing when this thread holds nothing does nothing.
        if (stack.isEmpty()) {
            return;
        }
        IDLock lock = stack.pop();
        synchronized (locks) {
            if (--lock.count <= 0) {
                locks.remove(lock.id);
            }
        }
    }

    private static class IDLock {
        private final long id;
        private int count;

        private IDLock(long id) {
            this.id = id;
        }
    }
}
