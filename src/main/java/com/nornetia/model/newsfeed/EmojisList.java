/*
 * A concrete list type whose element type, Emoji, is fixed by the class declaration.
 */
package com.nornetia.model.newsfeed;

import java.util.ArrayList;

public class EmojisList extends ArrayList<Emoji> {
}
