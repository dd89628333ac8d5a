/*
 * Base RecyclerView adapter that holds a list of Parcelable items, an optional cap on how many are
 * shown, a current and previous selection position, and one item listener. The Context is held
 * weakly, so getContext may return null after the Context is collected. Item ids are the positions
 * themselves, with stable ids switched on in the constructor. When a view is recycled, its holder
 * receives onClearHolder with the current Context.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public abstract class BaseRecyclerViewAdapter<T extends Parcelable> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // An Activity or Fragment listener is held through a weak reference
    // to prevent memory leaks; any other listener is held directly
    private WeakReference<ItemBaseListener> mWeakRefListener;
    private ItemBaseListener mStdRefListener;

    /**
     * Only when this is true does setItemSelection refresh the selected row's view.
     */
    final boolean mWithDisplaySelection;
    ArrayList<T> mList;
    /**
     * -1 means no selection; setItemSelection copies the current value here before overwriting it.
     */
    int mPreviousItemSelectedPosition = -1;
    int mCurrentItemSelectedPosition = -1;
    /**
     * -1 means no cap: getItemCount then returns the full list size.
     */
    private int mMaxDataToShow = -1;
    private final WeakReference<Context> mContext;


    BaseRecyclerViewAdapter(Context context, boolean withDisplaySelection) {
        mContext = new WeakReference<>(context);
        setHasStableIds(true);
        mWithDisplaySelection = withDisplaySelection;
    }

    public BaseRecyclerViewAdapter(Context context) {
        this(context, false);
    }

    protected Context getContext() {
        return mContext.get();
    }

    public void setItemSelection(int itemPosition, boolean refreshViews) {
        // Remember previous selection position
        mPreviousItemSelectedPosition = mCurrentItemSelectedPosition;
        // Set selection
        mCurrentItemSelectedPosition = itemPosition;
        // The new position is stored even when no refresh happens; with 5 items, position 5 is
        // stored but notifyItemChanged is not called.
        if (refreshViews && getData() != null
                && (getData().size() > itemPosition) && (itemPosition >= 0)
                && mWithDisplaySelection && mCurrentItemSelectedPosition != -1) {
            // Refresh item views to display there checked or not
            notifyItemChanged(itemPosition);
        }
    }

    /**
     * Both positions are clamped to the last index: current 3, shift 2 and 4 items gives min(5, 3)
     * = 3; getData() must be non-null here.
     */
    public void shiftItemSelection(int itemShift) {
        if (mPreviousItemSelectedPosition != -1) {
            mPreviousItemSelectedPosition = Math.min(mPreviousItemSelectedPosition + itemShift, getData().size() - 1);
        }
        mCurrentItemSelectedPosition = Math.min(mCurrentItemSelectedPosition + itemShift, getData().size() - 1);
    }

    public int getCurrentItemSelectionPosition() {
        return mCurrentItemSelectedPosition;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * A null listener is ignored and the existing one is kept; setting a weak listener does not
     * clear a strong one already stored.
     */
    public void setListener(ItemBaseListener listener) {
        // Avoid to store an Activity of a Fragment that may cause memory leak
        if (listener != null) {
            if (listener instanceof AppCompatActivity || listener instanceof Fragment) {
                mWeakRefListener = new WeakReference<>(listener);
            } else {
                this.mStdRefListener = listener;
            }
        }
    }

    public void removeListeners() {
        if (mWeakRefListener != null) {
            mWeakRefListener.clear();
            mWeakRefListener = null;
        }
        mStdRefListener = null;
    }

    protected ItemBaseListener getListener() {
        // Once a weak listener is set, its referent (null after collection) is returned and any
        // strong listener is ignored until removeListeners.
        return mWeakRefListener != null ? mWeakRefListener.get() : mStdRefListener;
    }

    // Called when a view is recycled, so the holder can release what it holds
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // The cast requires every holder this adapter creates to be a BaseRecyclerViewHolder.
        onClearAdapter((BaseRecyclerViewHolder) holder, getContext());
    }

    void onClearAdapter(BaseRecyclerViewHolder holder, Context context) {
        holder.onClearHolder(context);
    }

    @Override
    public int getItemCount() {
        // With 10 items, a cap of 3 gives 3, a cap of 12 gives 10, and a null list gives 0.
        return mList != null ? (mMaxDataToShow != -1 && mMaxDataToShow <= mList.size() ? mMaxDataToShow : mList.size()) : 0;
    }

    public void setMaxDataToShow(int maxDataToShow) {
        mMaxDataToShow = maxDataToShow;
    }

    public int getMaxDataToShow() {
        return mMaxDataToShow;
    }

    public void setData(ArrayList<T> items) {
        setData(items, true);
    }

    public void setData(ArrayList<T> items, boolean notifyDataSetChanged) {
        // The caller's list is kept as given, so later edits to it reach the adapter without any
        // notification.
        this.mList = items;
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    public ArrayList<T> getData() {
        return mList;
    }

    public void setData(T[] items) {
        // The array is copied into a new list, and the copy is set with a full refresh.
        ArrayList<T> listItems = new ArrayList<>(items.length);
        Collections.addAll(listItems, items);
        setData(listItems);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    public interface ItemBaseListener {
    }
}
