/*
 * Rebuilds a list of file-name rows from scratch on each setFiles call, and shows the slice only
 * when at least one row was added. Each row forwards its index to the listener passed in the same
 * call, and files that cannot be opened are drawn at half opacity.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.note.File;
import com.nornetia.ui.widget.list.PagingList;

import java.util.ArrayList;

/**
 * Slice of the files attached to a content, one row each; a click on a file tells the listener,
 * which opens it. Without file the slice hides itself.
 */
public class SliceFilesList extends SliceView {

    private final LinearLayout mFilesLayout;

    public SliceFilesList(Context context) {
        this(context, null);
    }

    public SliceFilesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFilesLayout = findViewById(R.id.slice_items);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_items_view;
    }

    public void setFiles(ArrayList<File> files, PagingList.OnItemListClickListener listener) {
        mFilesLayout.removeAllViews();
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                // Final copy of the loop index for the lambda, so a click reports the position of
                // that file in the list passed in.
                final int index = i;
                File file = files.get(i);
                View row = LayoutInflater.from(getContext()).inflate(R.layout.slice_file_item, mFilesLayout, false);
                ((AppCompatTextView) row.findViewById(R.id.title)).setText(file.name);
                // Dimmed rows keep their click listener, so the listener is still told about them.
                row.setAlpha(file.openDisabled ? 0.5F : 1F);
                row.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClick(index, false);
                    }
                });
                mFilesLayout.addView(row);
            }
        }
        // Counts the rows actually built, so both a null list and an empty list hide the slice.
        setVisibility(mFilesLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
