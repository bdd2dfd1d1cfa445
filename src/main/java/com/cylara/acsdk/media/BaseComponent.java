/*
 * Base Filter that keeps a component's name, type, owner, pause and stop flags and a copy of its
 * config, and routes named commands to registered ParameterSink entries through dispatch.
 */
package com.cylara.acsdk.media;

import android.os.Bundle;

import com.cylara.utils.LogFacade;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseComponent implements Filter {
    public final String name;
    public final Filter owner;
    public final String logTag;
    public final int type;
    protected final Map<String, ParameterSink> parameterSinks = new HashMap<>();
    protected boolean paused = false;
    public boolean stopRequested = false;
    public Bundle config = null;

    public BaseComponent(String name, int type, Filter owner) {
        this.name = name;
        this.type = type;
        this.owner = owner;
        // Type 1 logs as "[a]", type 2 as "[v]", and any other type as "[m]".
        this.logTag = type == 1 ? "[a]" : type == 2 ? "[v]" : "[m]";
    }

    @Override
    public void configure(Bundle cfg) {
        paused = false;
        stopRequested = false;
        // The config is a copy of the bundle's mappings, so later edits to the caller's bundle do
        // not reach this component.
        config = new Bundle(cfg);
    }

    @Override
    public void release() {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        stopRequested = true;
    }

    @Override
    public void setPaused(boolean pause) {
        paused = pause;
    }

    @Override
    public final void dispatch(String command, Object parameter) {
        // A command with no registered sink is ignored. An exception from a sink is logged under
        // the component name and not passed back to the caller.
        try {
            ParameterSink sink = parameterSinks.get(command);
            if (sink != null) {
                sink.execute(parameter);
            }
        } catch (Exception e) {
            LogFacade.logError(name, e.toString());
            e.printStackTrace();
        }
    }
}
