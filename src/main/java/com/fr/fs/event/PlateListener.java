/*
 * Callback that a listener gets once every platform module has started.
 */
package com.fr.fs.event;

/**
 * 平台模块全部启动后收到通知
 */
public interface PlateListener {
    void onAfterStart();
}
