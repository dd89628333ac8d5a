package com.nornetia.ui.event;

/**
 * Moves the exercises explorer to a page.
 */
public class MoveBrowseExplorerToPageEvent extends BaseEvent {

    public final int mPage;


    public MoveBrowseExplorerToPageEvent(int page) {
        mPage = page;
    }
}
