package com.validation.core;

/** A check that tells whether something is currently valid (allowed). */
public interface Validatable {
    boolean isValid();
}
