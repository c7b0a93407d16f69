/*
 * Single-method hook that hands one untyped result back to its caller.
 */
package hu.calreno.ladiesdiary.utils;

public interface Callback {
    void call(Object result);
}
