// Replacement for the company's stat SDK: keeps ad action events in memory; not the original.
package com.mellador.stat.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class StatAgent {
    private static final List<String> EVENTS = new ArrayList<>();

    public static void storeAdActionEvent(String category, String action, LinkedHashMap<?, ?> params) {
        String line = category + " " + action + " " + (params == null ? "{}" : params.toString());
        synchronized (EVENTS) {
            EVENTS.add(line);
        }
    }

    /** Returns the stored events, one line each (category, action, params), and empties the store. */
    public static List<String> takeEvents() {
        synchronized (EVENTS) {
            List<String> taken = new ArrayList<>(EVENTS);
            EVENTS.clear();
            return taken;
        }
    }
}
