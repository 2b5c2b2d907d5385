/*
 * Runnable that, when a.h() returns true, calls destroy() on a.g and passes either an error
 * message with a.f() or a success message with g's class name to d.
 */
package com.google.ads;

import com.google.ads.util.b;

final class bh implements Runnable {
    final bg a;

    bh(bg parentStrategy) {
        this.a = parentStrategy;
    }

    @Override
    public final void run() {
        if (!this.a.h()) {
            return;
        }
        b.a(this.a.g);
        // A Throwable from destroy() returns early, so the success message is only reached when
        // destroy() completes normally.
        try {
            this.a.g.destroy();
        } catch (Throwable e) {
            com.google.ads.util.d.b("Error while destroying adapter (" + this.a.f() + "):", e);
            return;
        }
        com.google.ads.util.d.a("Called destroy() for adapter with class: " + this.a.g.getClass().getName());
    }
}
