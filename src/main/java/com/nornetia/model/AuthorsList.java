/*
 * DataList of Author items; its TYPE constant holds the string "items".
 */
package com.nornetia.model;

public class AuthorsList extends DataList<Author> {

    public static final String TYPE = "items";
}
