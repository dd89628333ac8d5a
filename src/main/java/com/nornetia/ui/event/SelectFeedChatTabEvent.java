/*
 * Carries one int, the default exchange view, fixed at construction in a public final field.
 */
package com.nornetia.ui.event;

/**
 * Selects the Feed & chat tab.
 */
public class SelectFeedChatTabEvent extends BaseEvent {


    public final int mDefaultExchangeView;


    public SelectFeedChatTabEvent(int defaultExchangeView) {
        mDefaultExchangeView = defaultExchangeView;
    }

}
