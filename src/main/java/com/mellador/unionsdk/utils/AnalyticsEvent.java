/*
 * Builds a named analytics event with string parameters and an optional numeric value, and reports
 * it through MobclickAgent. EventBuilder collects the data; build() turns a non-negative value
 * into a range label, appends it to the "Placement" or "ID" parameter, and wraps the builder in an
 * AnalyticsEvent. report() then sends the event.
 */
package com.mellador.unionsdk.utils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 统计
 */


public class AnalyticsEvent {

    private EventBuilder builder;

    public AnalyticsEvent(EventBuilder builder) {
        this.builder = builder;
    }

    public static class EventBuilder {
        private String eventName;
        private HashMap<String, Object> params = new HashMap<>();
        /**
         * -1 marks "no value", so build() leaves the parameters untouched until setValue gets a
         * number of 0 or more.
         */
        private long value = -1;

        public EventBuilder(String eventName) {
            this.eventName = eventName;
        }

        public EventBuilder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public HashMap<String, Object> getParams() {
            return params;
        }

        public long getValue() {
            return value;
        }

        public String getEventName() {
            return eventName;
        }

        /**
         * The given map is kept as is, not copied, so the suffix that build() adds shows up in the
         * caller's map too.
         */
        public EventBuilder setParams(HashMap<String, Object> params) {
            this.params =  params;
            return this;
        }

        public EventBuilder setValue(long value) {
            this.value = value;
            return this;
        }

        /**
         * The suffix is written into the builder's own map, so each further build() call appends
         * another suffix. "Placement" wins when both keys exist; with neither key the value only
         * selects a label that is then dropped.
         */
        public AnalyticsEvent build() {

            if(value >= 0) { // 参与 范围统计
                String suffix = rangeLabel(value);
                if(params.containsKey("Placement")) {
                    params.put("Placement", params.get("Placement")+"_"+suffix);
                }else if(params.containsKey("ID")){
                    params.put("ID", params.get("ID")+"_"+suffix);
                }
            }

            return new AnalyticsEvent(this);
        }
    }


    /**
     * Maps a value to a fixed bucket label by checking the ranges in ascending order. For example,
     * 1200 gets the 1000 to 1500 label, and exactly 2000 gets its own label. Anything that matches
     * no earlier range, 4000 and above, falls into the last branch.
     */
    private static  String rangeLabel(long value) {
        String rangeValue = "";
        if (0 <= value && value < 500) {
            rangeValue = "0"+"\u2264"+"x<500";
        } else if (500 <= value && value < 1000) {
            rangeValue = "500"+"\u2264"+"x<1000";
        } else if (1000 <= value && value < 1500) {
            rangeValue = "1000"+"\u2264"+"x<1500";
        } else if (1500 <= value && value < 2000) {
            rangeValue = "1500"+"\u2264"+"x<2000";
        } else if (value == 2000) {
            rangeValue = "2000"+"=x";
        } else if (2000 < value && value < 3000) {
            rangeValue = "2000<x<3000";
        } else if (3000 <= value && value < 4000) {
            rangeValue = "3000"+"\u2264"+"x<4000";
        } else {
            rangeValue = "4000"+"\u2264"+"x";
        }
        return  rangeValue;
    }


    /**
     * An event with no parameters goes through onEvent with its name only; otherwise the whole map
     * is sent through onEventObject.
     */
    public  void report() {
        if (builder != null) {
            if (builder.params.size() <= 0) {
                MobclickAgent.onEvent(Utils.getContext(), builder.eventName);
            } else {
                MobclickAgent.onEventObject(Utils.getContext(), builder.eventName, builder.params);
            }
        }
    }
}
