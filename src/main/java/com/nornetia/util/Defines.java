package com.nornetia.util;

/**
 * Constants of the server's data formats.
 */
public final class Defines {

    /**
     * The server writes decimal numbers with a dot; this is that separator as a split() pattern.
     */
    public static final String DECIMAL_SEPARATOR_SERVER_FOR_SPLIT = "\\.";

    private Defines() {
    }
}
