package com.google.android.play.corecommon;

/**
 * Defines resources used internally by Play Core common.
 */
public final class R {

    private R() {}

    /**
     * Declares style identifiers.
     */
    public static final class style {

        /** Private constructor for utility class. */
        private style() {}

        public static final int Theme_PlayCore_Transparent = 2131755381;
    }

}
