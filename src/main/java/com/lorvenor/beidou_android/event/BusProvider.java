/*
 * Exposes one IBus, held in a static field and shared by every caller, that delegates registering,
 * unregistering and posting to EventBus's default instance.
 */
package com.lorvenor.beidou_android.event;

import org.greenrobot.eventbus.EventBus;

/** The bus, carried by EventBus's default instance. */
public class BusProvider {

    private static final IBus BUS = new IBus() {
        @Override
        public void register(Object subscriber) {
            // The check turns a second register of the same subscriber into a no-op, since
            // EventBus throws on a duplicate registration.
            if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber);
        }

        @Override
        public void unregister(Object subscriber) {
            // No such check here, so callers should unregister only what they registered.
            EventBus.getDefault().unregister(subscriber);
        }

        @Override
        public void post(IEvent event) {
            EventBus.getDefault().post(event);
        }
    };

    public static IBus getBus() {
        return BUS;
    }
}
