/*
 * Builds an ad statistics event from a category, an action and ordered string parameters, then
 * hands it to StatAgent.storeAdActionEvent through reflection, so this code has no compile-time
 * link to that class. When the class or method is absent, or the call fails, send prints the stack
 * trace and returns.
 */
package com.mellador.unionsdk.utils;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

public class StatEvent {
    private StatEventBuilder builder;

    public StatEvent(StatEventBuilder builder) {
        this.builder = builder;
    }

    public static class StatEventBuilder {
        private String category;
        private String action;
        /**
         * Keeps insertion order. Adding the same key twice keeps its first position and the last
         * value.
         */
        private LinkedHashMap<String, String> params = new LinkedHashMap<>();

        public StatEventBuilder(String category, String action) {
            this.category = category;
            this.action = action;
        }

        public StatEventBuilder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public StatEvent build() {
            return new StatEvent(this);
        }
    }

    public void send() {
        try {
            Class<?> statClazz = Class.forName("com.mellador.stat.core.StatAgent");
            Method storeAdActionEvent = statClazz.getDeclaredMethod("storeAdActionEvent", String.class, String.class, LinkedHashMap.class);
            storeAdActionEvent.setAccessible(true);
            storeAdActionEvent.invoke(null, builder.category, builder.action, builder.params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
