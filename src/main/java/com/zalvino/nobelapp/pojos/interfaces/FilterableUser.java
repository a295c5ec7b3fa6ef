/*
 * Declares a search check reporting which user field a lowercase query matched, as an enum whose
 * codes give an ordering of match quality.
 */
package com.zalvino.nobelapp.pojos.interfaces;

public interface FilterableUser {

    public enum FoundStringIn {
        NICKNAME       (0),
        FIRST_NAME     (1),
        LAST_NAME      (2),
        PHONE_NUMBER   (4),
        /**
         * The codes are not contiguous (PHONE_NUMBER is 4), so compare works on these values, not
         * on positions; NICKNAME (0) compared with NOT_FOUND (5) returns -1.
         */
        NOT_FOUND      (5);

        private int code;

        FoundStringIn(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public int compare(FoundStringIn o) {
            if (this.getCode() > o.getCode())
                return 1;
            if (this.getCode() < o.getCode())
                return -1;
            return 0;
        }
    }

    FoundStringIn startsWithString(String lowerCaseString, String nickname, boolean splitWordsOnSpace, boolean lookForNumber);
}
