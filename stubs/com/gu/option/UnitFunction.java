package com.gu.option;

/**
 * Stand-in for UnitFunction of the com.gu:option library (not served by Maven Central), which
 * dirchooser 3.2 calls at run time: a callback that takes a value and returns nothing.
 */
public interface UnitFunction<T> {
    void apply(T value);
}
