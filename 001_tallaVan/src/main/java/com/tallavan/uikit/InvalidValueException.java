/*
 * Unchecked exception for a refused value; any catch of IllegalArgumentException also takes it.
 */
package com.tallavan.uikit;

public class InvalidValueException extends IllegalArgumentException {

    public InvalidValueException(String message) {
        super(message);
    }
}
