package com.gu.option;

import java.util.NoSuchElementException;

/**
 * Stand-in for Option of the com.gu:option library (not served by Maven Central), with the
 * members dirchooser 3.2 calls at run time: a value that may be absent.
 */
public final class Option<T> {

    private final T value;

    private Option(T value) {
        this.value = value;
    }

    public static <T> Option<T> none() {
        return new Option<T>(null);
    }

    public static <T> Option<T> some(T value) {
        return new Option<T>(value);
    }

    /** none() for null, otherwise some(value). */
    public static <T> Option<T> option(T value) {
        return new Option<T>(value);
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("get() on none");
        }
        return value;
    }

    /** Runs the function on the value when there is one. */
    public void foreach(UnitFunction<T> function) {
        if (value != null) {
            function.apply(value);
        }
    }
}
