/*
 * Runs every submitted task at once on a new thread of its own.
 */
package com.renleria.vgmagazine.activity.pdf;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {
    @Override
    public void execute(Runnable r) {
        new Thread(r).start();
    }
}
