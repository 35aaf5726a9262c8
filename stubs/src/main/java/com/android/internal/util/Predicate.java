// Stand-in for the framework interface that Fresco 1.3.0 needs and android-all 15 no longer has.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
