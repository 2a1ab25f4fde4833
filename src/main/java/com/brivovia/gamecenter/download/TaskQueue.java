/*
 * Runs as a thread that takes objects from a blocking queue one at a time and runs each Runnable
 * on itself, stopping at the first object that is not a Runnable. The queue is either its own or
 * one shared with other TaskQueues.
 */
package com.brivovia.gamecenter.download;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueue extends Thread {
    private BlockingQueue<Object> mQueue;

    public TaskQueue() {
        setName(getClass().getSimpleName());
        mQueue = new LinkedBlockingQueue<Object>();
    }

    public TaskQueue(BlockingQueue<Object> blockingQueue) {
        mQueue = blockingQueue;
    }

    public void stopTaskQueue() {
        mQueue.add(new Object());
    }

    public void scheduleTask(Runnable runnable) {
        mQueue.add(runnable);
    }

    @Override
    public void run() {
        do {
            try {
                Object obj = mQueue.take();

                if (obj instanceof Runnable) {
                    ((Runnable) obj).run();
                } else {
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (true);
    }
}
