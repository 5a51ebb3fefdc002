/*
 * Reports a refresh, a loaded Limit list, or an error code with message.
 */
package com.lanmerex.wosbblibrary.app.listeners;

import com.lanmerex.wosbblibrary.app.beans.Limit;

import java.util.List;

public interface LimitCallback {
    void onRefresh();

    void onLimitsLoaded(List<Limit> limits);

    void onError(int error, String message);
}
