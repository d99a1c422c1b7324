package com.toolkit.action;

/** Something that prints (logs) information of type T. */
public interface Printable<T> {
    void printInfo(T info);
}
