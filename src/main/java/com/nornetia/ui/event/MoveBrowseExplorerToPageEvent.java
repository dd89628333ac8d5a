package com.nornetia.ui.event;

/**
 * Moves the exercises explorer to a page. Its lists only ask for its first page, so the explorer
 * receives it as a {@link GoMainExercisesExplorerPageEvent}.
 */
public class MoveBrowseExplorerToPageEvent extends GoMainExercisesExplorerPageEvent {

    public final int mPage;


    /**
     * Page to move to; subscribers of the parent event receive this event too.
     */
    public MoveBrowseExplorerToPageEvent(int page) {
        mPage = page;
    }
}
