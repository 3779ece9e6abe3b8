package com.jallevo.app.qqk.app

/**
 * An event on the EventBus: a code and an optional payload.
 */
class MessageEvent<T>(val code: Int, val data: T? = null)
