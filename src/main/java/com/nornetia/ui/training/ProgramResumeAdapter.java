/*
 * Builds the pager data for the program resume: a single PresentationPage with a fixed
 * introduction label, the given title and description, and an image chosen by the logged user's
 * gender. Any gender other than MALE gets the female image key, and that image is looked up in the
 * remote setup before setData receives the one-element list.
 */
package com.nornetia.ui.training;

import android.content.Context;

import com.nornetia.R;
import com.nornetia.model.PresentationPage;
import com.nornetia.model.PresentationPageImages;
import com.nornetia.model.setup.RemoteSetup;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.User;
import com.nornetia.ui.presentation.PresentationPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProgramResumeAdapter extends PresentationPagerAdapter {

    public ProgramResumeAdapter(String resumeTitle, String resumeDescription, Context context) {
        super(context);
        List<PresentationPage> presentationPageList = new ArrayList<>();
        PresentationPage presentationPage = new PresentationPage(
                context.getString(R.string.program_resume_introduction_indication), resumeTitle,
                resumeDescription, null, false,
                new PresentationPageImages(RemoteSetup.getSetup().getImage(
                                User.getLoggedUser().getGender() == Gender.MALE ?
                                        "program_resume_introduction_male" :
                                        "program_resume_introduction_female",
                                getContext())));
        presentationPageList.add(presentationPage);
        setData(presentationPageList);
    }

    @Override
    protected int getDrawable(int dataMap) {
        return super.getDrawable(dataMap);
    }

}
