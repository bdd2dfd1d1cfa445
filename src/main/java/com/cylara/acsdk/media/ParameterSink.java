package com.cylara.acsdk.media;

/**
 * Receives the parameter of one named command that FilterManager.dispatch hands to a filter
 * (BaseComponent keeps one sink per command name).
 */
public interface ParameterSink {
    void execute(Object parameter);
}
