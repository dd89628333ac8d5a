package com.nornetia.model;

import com.nornetia.ui.presentation.BasePresentationPage;

/**
 * A page of a presentation pager (upgrade, sponsorship, program resume): indication, title,
 * description, optional info text or url, and its images.
 */
public class PresentationPage extends BasePresentationPage {

    /**
     * Only forwards to the base page; it adds no fields or behavior of its own.
     */
    public PresentationPage(String indication, String title, String description, String infoText,
                            boolean isUrl, PresentationPageImages images) {
        super(indication, title, description, infoText, isUrl, images);
    }
}
