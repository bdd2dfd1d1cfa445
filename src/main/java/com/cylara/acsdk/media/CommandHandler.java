/*
 * Single-method action run on a dispatcher, as FilterManager does for unknown feature ids.
 */
package com.cylara.acsdk.media;

@FunctionalInterface
public interface CommandHandler<T> {
    void execute(T dispatcher);
}
