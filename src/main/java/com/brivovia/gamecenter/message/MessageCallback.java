/*
 * Single-method callback through which a received Message is delivered.
 */
package com.brivovia.gamecenter.message;

/**
 * 消息回调接口
 */
public interface MessageCallback {
	public void onReceiveMessage(Message message);
}
