package com.nornetia.model;

/**
 * A tab of a tabbed list: its title and the url of its content.
 */
public class TabList {

    /**
     * No serialized names: Gson uses the field names name and url.
     */
    public String name;
    public String url;
}
