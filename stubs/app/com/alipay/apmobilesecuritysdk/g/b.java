/*
 * Stand-in for the outer class of QueueRunner in the Alipay security SDK, which no registry
 * serves: the task queue that QueueRunner drains, and the call that marks the drain as done.
 */
package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

final class b {
    final LinkedList<Runnable> c = new LinkedList<Runnable>();
    boolean running;

    static void access$9300(b owner) {
        owner.running = false;
    }
}
