package com.rentedex.cdp;

/**
 * Constants of the user-behaviour data collection.
 */
public final class CDPEnums {
    private CDPEnums() {
    }

    /** The kinds of record pushed to a connector; the key goes with each record. */
    public enum actionType {
        optLog(1), userAgent(2);

        private final int key;

        actionType(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }
    }
}
