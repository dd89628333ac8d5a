package com.nornetia.model.program;

/**
 * The message shown when the user finished a program: its title and text.
 */
public class EndOfProgram {

    public final String title;
    public final String description;

    /**
     * Both fields are final; nulls are accepted without checks.
     */
    public EndOfProgram(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
