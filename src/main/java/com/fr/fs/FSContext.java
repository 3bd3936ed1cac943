/*
 * Holds static platform state: a flag saying whether platform data has been loaded, plus two
 * listener lists. `initData` queues one lazy job that builds the decision cache and the login user
 * lists for types 1 and 2, and sets the flag only after that. Until the job has run, further
 * `initData` calls can queue it again. An environment change clears the flag and drops both
 * listener lists, so listeners must be registered again and the next `initData` reloads
 * everything.
 */
package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.data.load.LazyExecutionException;
import com.fr.data.load.LazyExecutionJob;
import com.fr.data.load.LazyExecutionManager;
import com.fr.fs.cache.decision.DecisionCacheManager;
import com.fr.fs.control.UserDataControl;
import com.fr.fs.event.PlateListener;
import com.fr.fs.event.UserControlChangeListener;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;

import java.util.ArrayList;
import java.util.List;

public class FSContext {
    /**
     * Created on the first add; null means no listener is registered, and `envChanged` sets it
     * back to null.
     */
    private static List<PlateListener> listenerList;
    private static List<UserControlChangeListener> userControlChangeListeners;
    private static volatile boolean dataOn = false;

    static {
        // Registered once when the class loads, so every later environment change resets this
        // static state.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                dataOn = false;
                listenerList = null;
                userControlChangeListeners = null;
            }
        });
    }

    public static boolean isUseFS() {
        FSConfigProvider provider = FSConfig.getProviderInstance();
        return provider.isUseFS();
    }

    public static void setUsingFS() {
        // Checks twice: the outer check skips the lock when the flag is already on, and the inner
        // check under the provider's lock keeps concurrent callers from writing twice. A failed
        // write is only logged, leaving the in-memory flag `true`.
        if (!isUseFS()) {
            FSConfigProvider provider = FSConfig.getProviderInstance();
            synchronized (provider) {
                if (!provider.isUseFS()) {
                    provider.setUseFS(true);

                    try {
                        FRContext.getCurrentEnv().writeResource(provider);

                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    public static boolean isDataOn() {
        return dataOn;
    }

    public static void resetDataOn() {
        dataOn = false;
    }

    public static void initData() {
        // Quick exit without locking once the data has been loaded.
        if (dataOn) {
            return;
        }
        synchronized (FSContext.class) {
            if (dataOn) {
                return;
            }
            LazyExecutionManager.addJob(new LazyExecutionJob() {
                @Override
                public void waitForRun() throws LazyExecutionException {
                    initCache();
                    FSConfigProvider provider = FSConfig.getProviderInstance();
                    provider.initLoginUserListByType(1);
                    provider.initLoginUserListByType(2);
                    // Set last, so `isDataOn` turns `true` only after the cache build and both
                    // list initialisations have returned. A `buildCache` failure is logged and
                    // does not stop this.
                    FSContext.dataOn = true;
                }
            });
        }
    }

    private static void initCache() {
        try {
            DecisionCacheManager.getCacheExecutor().buildCache();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public static void addPlateListener(PlateListener listener) {
        if (listenerList == null) {
            listenerList = new ArrayList();
        }
        listenerList.add(listener);
    }

    public static void fireAllPlateStartFinish() {
        if (listenerList != null) {
            for (PlateListener listener : listenerList) {
                // Listeners are called in the order they were added.
                listener.onAfterStart();
            }
        }
    }

    public static void addUserControlChangeListener(UserControlChangeListener listener) {
        if (userControlChangeListeners == null) {
            userControlChangeListeners = new ArrayList<UserControlChangeListener>();
        }
        userControlChangeListeners.add(listener);
    }

    public static void fireUserControlChange(UserDataControl control) {
        if (userControlChangeListeners != null) {
            // Runs in two passes, so every listener receives `change` before any listener receives
            // `afterChange`.
            for (UserControlChangeListener listener : new ArrayList<UserControlChangeListener>(userControlChangeListeners)) {
                listener.change(control);
            }
            for (UserControlChangeListener listener : new ArrayList<UserControlChangeListener>(userControlChangeListeners)) {
                listener.afterChange(control);
            }
        }
    }
}
