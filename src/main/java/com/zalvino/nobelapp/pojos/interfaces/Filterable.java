/*
 * Declares a prefix-match check on a lowercase string that answers FOUND or NOT_FOUND, each
 * carrying a numeric code used for ordering.
 */
package com.zalvino.nobelapp.pojos.interfaces;

public interface Filterable {

    public enum State{ FOUND(1), NOT_FOUND(-1);
        private int code;

        State(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Orders by code rather than ordinal, so FOUND (1) compared with NOT_FOUND (-1) returns 1,
         * and equal codes return 0.
         */
        public int compare(State o) {
            if (this.getCode() > o.getCode())
                return 1;
            if (this.getCode() < o.getCode())
                return -1;
            return 0;
        }
    }

    State startsWithString(String lowerCaseString);
}
