package com.toolkit.callback;

/** Receives each event delivered to a subscription. */
public interface EventAction {
    void func(Object event);
}
