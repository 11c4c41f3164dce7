/*
 * Abstract base with two type parameters and only an empty constructor.
 */
package com.torleren.eksp.utils;

public abstract class GenericPair<T, V> {
    public GenericPair() {

    }
}
