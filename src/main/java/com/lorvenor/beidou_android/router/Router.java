package com.lorvenor.beidou_android.router;

import android.app.Activity;
import android.content.Intent;

/** Starts a screen: Router.newIntent(from).to(cls).launch(clearTask). */
public class Router {
    private final Activity from;
    private Class<?> to;

    private Router(Activity from) {
        this.from = from;
    }

    public static Router newIntent(Activity from) {
        return new Router(from);
    }

    public Router to(Class<?> to) {
        this.to = to;
        return this;
    }

    /** With clearTask the new screen starts a task of its own, with no screen left behind it. */
    public void launch(boolean clearTask) {
        Intent intent = new Intent(from, to);
        if (clearTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        from.startActivity(intent);
    }
}
