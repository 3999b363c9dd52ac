package com.prinodex.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: PlayerService tells the screens what plays through it.
 */
public class AppEventBus {
    /**
     * Events posted while no screen subscribes pass without a log line.
     */
    private static final EventBus bus = EventBus.builder().logNoSubscriberMessages(false).build();

    public static EventBus getBus() {
        return bus;
    }
}
