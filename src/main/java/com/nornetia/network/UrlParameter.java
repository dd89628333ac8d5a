package com.nornetia.network;

import java.io.Serializable;

/**
 * One query parameter of a server URL: its name and its value as sent.
 */
public class UrlParameter implements Serializable {

    public String name;
    public String value;

    /**
     * Neither name nor value is checked here, so either one may be null.
     */
    public UrlParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
