package com.nornetia.ui.presentation;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.PresentationPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a vertical presentation pager (ViewPager2): one full page per PresentationPage, each
 * bound by the page itself. Subclasses build the pages in their constructor and pass them to
 * setData.
 */
public class PresentationPagerAdapter extends RecyclerView.Adapter<PresentationPagerAdapter.PageViewHolder> {

    /**
     * View type of a first page drawn over the screen's own background.
     */
    protected static final int VIEW_TYPE_HEADER_TRANSPARENT = 101;

    /**
     * Held weakly so the adapter does not keep the context alive; getContext() can return null
     * once it is gone.
     */
    private final WeakReference<Context> mContext;
    private final List<PresentationPage> mPages = new ArrayList<>();

    public PresentationPagerAdapter(Context context) {
        mContext = new WeakReference<>(context);
    }

    protected Context getContext() {
        return mContext.get();
    }

    /**
     * Copies the pages into the adapter's own list, so later changes to the caller's list are not
     * shown. Null leaves the pager empty. The whole pager is always refreshed.
     */
    public void setData(List<PresentationPage> pages) {
        mPages.clear();
        if (pages != null) {
            mPages.addAll(pages);
        }
        notifyDataSetChanged();
    }

    /**
     * The drawable shown for the given resource; subclasses may swap it.
     */
    protected int getDrawable(int resId) {
        return resId;
    }

    /**
     * True when the pages let the background of the screen show through.
     */
    protected boolean isBackgroundTransparent() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0 here. Only a subclass returning VIEW_TYPE_HEADER_TRANSPARENT gets a transparent
        // first page.
        return 0;
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every page type uses the layout of the presentation pages.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_presentation_view, parent, false);
        // ViewPager2 requires every page to fill the pager, whatever the inflated layout declares.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Transparent when the whole pager is, or for the header type. Otherwise the pages get an
        // opaque background.
        if (isBackgroundTransparent() || viewType == VIEW_TYPE_HEADER_TRANSPARENT) {
            view.setBackgroundColor(Color.TRANSPARENT);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.background_5));
        }
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        // Each page fills its own view; the second argument is always null here.
        mPages.get(position).setupView(holder.itemView, null);
    }

    @Override
    public int getItemCount() {
        return mPages.size();
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {
        PageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
