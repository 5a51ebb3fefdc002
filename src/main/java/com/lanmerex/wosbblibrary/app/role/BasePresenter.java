/*
 * Base for presenters, holding the Context given at construction for subclasses.
 */
package com.lanmerex.wosbblibrary.app.role;

import android.content.Context;

public class BasePresenter {
    // context
    protected Context context;


    public BasePresenter(Context c) {
        context = c;
    }
}
