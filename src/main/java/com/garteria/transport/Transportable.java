package com.garteria.transport;

/**
 * Marks an object that may be handed from one activity to another through TransportHelper.
 */
public interface Transportable {
}
