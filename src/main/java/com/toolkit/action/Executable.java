package com.toolkit.action;

/** Something that can be run on demand. */
public interface Executable {
    void execute();
}
