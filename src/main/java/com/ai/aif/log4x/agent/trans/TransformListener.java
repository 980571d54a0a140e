/*
 * An adapter calls this after each successful rewrite; the transformer's implementation logs the
 * message.
 */
package com.ai.aif.log4x.agent.trans;

/**
 * 适配器改写成功时的回调
 */
public interface TransformListener {

	void onTransformSuccess(String message);
}
