/*
 * Orders user devices by user name with a Collator for the given locale, so sorting follows that
 * language's collation rules rather than raw char codes.
 */
package com.fr.fs.cache;

import com.fr.fs.device.UserDevice;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 按用户名在语言环境下的字母顺序排列用户设备
 */
public class AlphabetUserDeviceComparator implements Comparator<UserDevice> {
    private final Collator collator;

    public AlphabetUserDeviceComparator(Locale locale) {
        this.collator = Collator.getInstance(locale);
    }

    public int compare(UserDevice o1, UserDevice o2) {
        return collator.compare(o1.getUsername(), o2.getUsername());
    }
}
