/*
 * Thin wrappers over the default bus, shared by every screen that posts or receives events.
 */
package com.jallevo.app.qqk.app

import org.greenrobot.eventbus.EventBus

/**
 * Register, unregister and post on greenrobot's default bus.
 */
object EventBusHelper {

    /**
     * The check makes registering the same subscriber twice a no-op.
     */
    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
    }

    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }

    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }
}
