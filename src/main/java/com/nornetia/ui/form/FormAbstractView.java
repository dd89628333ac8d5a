package com.nornetia.ui.form;

/**
 * A page of a paged form, told by the form activity when it is selected or left.
 */
public interface FormAbstractView {

    /**
     * Releases what the page holds before the activity is destroyed.
     */
    void clear();

    /**
     * True when the page takes the focus once selected.
     */
    boolean isPageSelected();

    void pageSelected(boolean selected);

    /**
     * Called on the page that has just been reached by going forward.
     */
    void advisePageAfterGoToNextPage();

    /**
     * Called on the page about to be left by going back.
     */
    void advisePageBeforeGoToPrevPage();
}
