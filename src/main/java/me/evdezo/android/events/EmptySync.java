/*
 * Has no fields, so only its type carries meaning to whoever receives it.
 */
package me.evdezo.android.events;

public class EmptySync {

    public EmptySync() {
    }

}
