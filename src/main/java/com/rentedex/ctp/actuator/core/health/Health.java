package com.rentedex.ctp.actuator.core.health;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result of one health check: up or down, with the details the indicator collected (in the
 * order they were added).
 */
public final class Health {
    private final boolean up;
    private final Map<String, Object> details;

    private Health(Builder builder) {
        this.up = builder.up;
        this.details = new LinkedHashMap<String, Object>(builder.details);
    }

    public boolean isUp() {
        return up;
    }

    public Map<String, Object> getDetails() {
        return details;
    }

    /** Collects the details of a check; a check starts up and goes down on an error. */
    public static class Builder {
        private boolean up = true;
        private final Map<String, Object> details = new LinkedHashMap<String, Object>();

        public Builder withDetail(String key, Object value) {
            details.put(key, value);
            return this;
        }

        /** Marks the check down and records the error as the "error" detail. */
        public Builder down(Exception ex) {
            up = false;
            details.put("error", ex.getClass().getName() + ": " + ex.getMessage());
            return this;
        }

        public Health build() {
            return new Health(this);
        }
    }
}
