/*
 * A checked exception that carries only a message string, with no cause.
 */
package me.evdezo.android.error;

public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

}
