/*
 * Generic single-method callback that receives one result of type T.
 */
package com.rr.ashtachamma.callbacks;

@FunctionalInterface
public interface ResultCallback<T> {

    void run(T result);
}
