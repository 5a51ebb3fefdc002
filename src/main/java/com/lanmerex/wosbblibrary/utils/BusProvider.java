/*
 * Holds one process-wide Otto Bus, so every poster and subscriber uses the same instance.
 */
package com.lanmerex.wosbblibrary.utils;

import com.squareup.otto.Bus;

/**
 * Description: 事件分发中心类，用于分发事件
 */
public final class BusProvider {
    private static final Bus bus = new Bus();

    public static Bus getBus() {
        return bus;
    }
}
