/*
 * Runs the tasks taken from the owner's c at default thread priority, one after another, until c
 * is empty. An exception from any task silently ends the loop, and access$9300 runs either way.
 */
package com.alipay.apmobilesecuritysdk.g;

import android.os.Process;

final class QueueRunner implements Runnable {
    final b owner;

    QueueRunner(b outer) {
        this.owner = outer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            Process.setThreadPriority(0);
            while (!this.owner.c.isEmpty()) {
                Runnable runnable = (Runnable) this.owner.c.pollFirst();
                if (runnable != null) {
                    runnable.run();
                }
            }
        } catch (Exception e) {
        } finally {
            b.access$9300(this.owner);
        }
    }
}
