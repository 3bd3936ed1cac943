/*
 * Two-phase callback that receives the new user data control in each phase.
 */
package com.fr.fs.event;

import com.fr.fs.control.UserDataControl;

/**
 * 用户控制方式改变时收到通知: 先全部change, 再全部afterChange
 */
public interface UserControlChangeListener {
    void change(UserDataControl control);

    void afterChange(UserDataControl control);
}
