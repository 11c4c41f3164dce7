/*
 * Unchecked exception whose message is the name passed to it.
 */
package com.torleren.eksp.utils;

public class NoSuchPropertyException extends RuntimeException {

    public NoSuchPropertyException (String name) {
        super(name);
    }
}
