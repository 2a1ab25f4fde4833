package com.brivovia.gamecenter.message;

import android.os.Handler;
import android.os.Looper;

import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process publish/subscribe by Message.Type (one per process, BrivoViaApplication.getMessagePump()).
 * Callbacks are always called on the main thread, and only while they are registered.
 */
public class MessagePump {

    /**
     * Delivery mode that always posts to the main thread, even from it; download workers use it.
     * Any other mode delivers at once on the main thread and posts from other threads.
     */
    private static final int MODE_POST = 2;

    private final EnumMap<Message.Type, List<MessageCallback>> mCallbacks =
            new EnumMap<Message.Type, List<MessageCallback>>(Message.Type.class);

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** Registering the same callback twice for a type keeps one entry. */
    public void register(Message.Type type, MessageCallback callback) {
        if (callback != null) {
            ((CopyOnWriteArrayList<MessageCallback>) callbacksOf(type)).addIfAbsent(callback);
        }
    }

    public void unregister(Message.Type type, MessageCallback callback) {
        callbacksOf(type).remove(callback);
    }

    public void broadcastMessage(Message.Type type, Object data) {
        broadcastMessage(type, data, 0);
    }

    public void broadcastMessage(Message.Type type, Object data, int mode) {
        final Message message = new Message(type, data);
        if (mode != MODE_POST && Looper.myLooper() == Looper.getMainLooper()) {
            deliver(message);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(message);
                }
            });
        }
    }

    private void deliver(Message message) {
        List<MessageCallback> callbacks = callbacksOf(message.type);
        for (MessageCallback callback : callbacks) {
            // A callback unregistered by an earlier one in this round gets nothing.
            if (callbacks.contains(callback)) {
                callback.onReceiveMessage(message);
            }
        }
    }

    private synchronized List<MessageCallback> callbacksOf(Message.Type type) {
        List<MessageCallback> list = mCallbacks.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<MessageCallback>();
            mCallbacks.put(type, list);
        }
        return list;
    }
}
