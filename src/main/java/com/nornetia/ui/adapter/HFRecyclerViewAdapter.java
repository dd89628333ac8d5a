/*
 * Adds an optional header at adapter position 0 and an optional footer after the data rows to the
 * base adapter; each is switched on by a layout resource id, and -1 switches it off. Positions are
 * translated between adapter positions and data indexes by subtracting one when a header exists.
 * getItemViewType maps each position to a reserved type at the top of the int range or to a data
 * type, and onCreateViewHolder and onBindViewHolder dispatch on the same tests. The data row count
 * comes from the base getItemCount, so the base cap still applies. A bind failure is caught,
 * logged and broadcast as an ExceptionEvent carrying mUniqueId.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.ui.event.ExceptionEvent;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;
import com.nornetia.util.CompatUtils;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

// Used to add a header and/or footer in list
public abstract class HFRecyclerViewAdapter<T extends Parcelable, VH extends RecyclerView.ViewHolder> extends BaseRecyclerViewAdapter<T> {

    private static final String TAG = LogUtils.makeLogTag(HFRecyclerViewAdapter.class);

    // Reserved view types, kept at the top of the int range
    private final static int TYPE_HEADER = Integer.MAX_VALUE;
    /**
     * The footer and unknown types sit just below the header type, and getItemViewType rejects
     * data types above ITEM_MAX_TYPE so they cannot collide with these.
     */
    private final static int TYPE_FOOTER = TYPE_HEADER - 1;
    private final static int TYPE_UNKNOWN = TYPE_HEADER - 2;
    private static final int ITEM_MAX_TYPE = TYPE_UNKNOWN;


    /**
     * A value other than -1 is inflated as the header or footer layout; hasHeader and hasFooter
     * test only this.
     */
    private int mResHeaderLayoutId = -1;
    private int mResFooterLayoutId = -1;

    /**
     * Most recently created header and footer holders.
     */
    private HFViewHolder mHeaderViewHolder;
    private HFViewHolder mFooterViewHolder;
    private String mHeaderTitle;
    /**
     * Identifies this adapter in the ExceptionEvent posted when binding fails.
     */
    protected final long mUniqueId;
    private View.OnClickListener mOnClickHeaderListener;


    protected HFRecyclerViewAdapter(long uniqueId, Context context) {
        this(uniqueId, context, false);
    }

    protected HFRecyclerViewAdapter(long uniqueId, Context context, boolean withSelection) {
        super(context, withSelection);
        mUniqueId = uniqueId;
    }


    /**
     * Equivalent to hasHeader, because isHeader(0) only adds the position test.
     */
    public boolean hasHeaderView() {
        return isHeader(0);
    }

    /**
     * The title and close listener take effect only when a header holder is next created, so
     * changing them needs notify=true or a later rebind.
     */
    public void setHeaderView(int headerResId, String headerText, View.OnClickListener listener, boolean notify) {
        mResHeaderLayoutId = headerResId;
        mOnClickHeaderListener = listener;
        mHeaderTitle = headerText;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void setFooterView(int footerResId) {
        setFooterView(footerResId, false);
    }

    public void setFooterView(int footerResId, boolean notifyDataSetChanged) {
        mResFooterLayoutId = footerResId;
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    public void removeHeader(boolean withDataSetChanged) {
        // Avoid to notify change if not necessary
        if (mResHeaderLayoutId != -1) {
            mResHeaderLayoutId = -1;
            if (withDataSetChanged) {
                notifyDataSetChanged();
            }
        }
    }

    public void removeFooter(boolean withDataSetChanged) {
        // Avoid to notify change if not necessary
        if (mResFooterLayoutId != -1) {
            mResFooterLayoutId = -1;
            if (withDataSetChanged) {
                notifyDataSetChanged();
            }
        }
    }

    // --------------
    // HANDLE HEADERS AND FOOTERS

    public boolean isLoadingFooterLastVisibleItemPosition(int layoutManagerItemPosition) {
        // Lets scroll handling detect that the last visible position is the loading footer rather
        // than some other footer layout.
        return isFooter(layoutManagerItemPosition) && mResFooterLayoutId == R.layout.footer_list_loading_view;
    }


    private boolean isHeader(int position) {
        return hasHeader() && position == 0;
    }

    private boolean isFooter(int position) {
        // With a header and 5 data rows the footer is at position 6; without a header it is at 5.
        int bottomMargin = (hasHeader() ? 1 : 0);
        return hasFooter() && position == getDataItemCount() + bottomMargin;
    }


    // --------------

    private int itemPositionInData(int layoutManagerItemPosition) {
        // Inverse of itemPositionInRV: with a header, adapter position 3 maps to data index 2 and
        // back.
        return layoutManagerItemPosition - (hasHeader() ? 1 : 0);
    }

    private int itemPositionInRV(int dataItemPosition) {
        return dataItemPosition + (hasHeader() ? 1 : 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // A new header view is inflated for each holder request.
            mHeaderViewHolder = null;
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            mFooterViewHolder = null;
            return onCreateFooterViewHolder(parent, viewType);
        } else if (viewType == TYPE_UNKNOWN) {
            // The default returns null, so a subclass whose isUnknownType returns true must also
            // override this.
            return onCreateUnknownViewHolder(parent, viewType);
        } else {
            VH viewHolder = onCreateDataItemViewHolder(parent, viewType);
            setupViewHolder(viewHolder);
            return viewHolder;
        }
    }

    BaseRecyclerViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderViewHolder == null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mResHeaderLayoutId, parent, false);
            mHeaderViewHolder = new HFViewHolder(view);
            // The title is parsed as HTML; the title and close views are optional in the header
            // layout and are skipped when absent.
            if (!TextUtils.isEmpty(mHeaderTitle) && mHeaderViewHolder.mTitleTextView != null) {
                mHeaderViewHolder.mTitleTextView.setText(CompatUtils.fromHtml(mHeaderTitle));
            }
            if (mHeaderViewHolder.mCloseIconView != null) {
                mHeaderViewHolder.mCloseIconView.setOnClickListener(mOnClickHeaderListener);
            }
        }
        return mHeaderViewHolder;
    }

    private BaseRecyclerViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        if (mFooterViewHolder == null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mResFooterLayoutId, parent, false);
            mFooterViewHolder = new HFViewHolder(view);
        }
        return mFooterViewHolder;
    }

    protected abstract VH onCreateDataItemViewHolder(ViewGroup parent, int viewType);

    VH onCreateUnknownViewHolder(ViewGroup parent, int viewType) {
        // Dummy implementation
        return null;
    }

    private void setupViewHolder(RecyclerView.ViewHolder viewHolder) {
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Header and footer positions never reach the data bind hooks; data positions are
            // converted to data indexes first.
            if (isHeader(position) || isFooter(position)) {
                if (isHeader(position) && mResHeaderLayoutId == -1) {
                    onBindDataHeaderViewHolder(holder, 0);
                } else if (isFooter(position) && mResFooterLayoutId == -1) {
                    onBindDataFooterViewHolder(holder, 0);
                }
            } else {
                LogUtils.LOGD("XXXX", "position=" + position + " unknow=" + isUnknownType(itemPositionInData(position)));
                if (isUnknownType(itemPositionInData(position))) {
                    onBindUnknownDataItemViewHolder((VH) holder, itemPositionInData(position));
                } else {
                    onBindDataItemViewHolder((VH) holder, itemPositionInData(position));
                }
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "onBindViewHolder() failed: ", e);
            CrashlyticsUtils.log(TAG, e);

            onBindViewHolderExceptionTreatment(e);
        }
    }

    void onBindViewHolderExceptionTreatment(Exception e) {
        // Subscribers on the default EventBus use mUniqueId to tell which adapter failed to bind.
        EventBus.getDefault().post(new ExceptionEvent(mUniqueId));
    }


    @Override
    public int getItemCount() {
        // With 4 data rows plus a header and a footer, the count is 6.
        int count = getDataItemCount();
        if (hasHeader()) {
            count++;
        }
        if (hasFooter()) {
            count++;
        }
        return count;
    }

    protected abstract void onBindDataItemViewHolder(VH holder, int itemPosition);

    protected void onBindDataFooterViewHolder(RecyclerView.ViewHolder holder, int itemPosition) {
    }

    void onBindDataHeaderViewHolder(RecyclerView.ViewHolder holder, int itemPosition) {
    }

    void onBindUnknownDataItemViewHolder(VH holder, int dataItemPosition) {
        // Dummy implementation
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        } else if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        int dataPosition = itemPositionInData(position);
        if (isUnknownType(dataPosition)) {
            return TYPE_UNKNOWN;
        }
        int type = getDataItemType(dataPosition);
        // Keeps data types out of the reserved range: any type above ITEM_MAX_TYPE throws instead
        // of being misrouted as a header or footer.
        if (type > ITEM_MAX_TYPE) {
            throw new IllegalStateException("getDataItemType() must be less than " + ITEM_MAX_TYPE + ".");
        }
        return type;
    }

    boolean isUnknownType(int position) {
        // Dummy implementation. Override only if unknown type are used
        return false;
    }

    private int getDataItemType(int position) {
        // Dummy implementation
        return 0;
    }

    /**
     * Uses the base count, which already applies the max-data cap and excludes the header and
     * footer rows.
     */
    public int getDataItemCount() {
        // Overriding it is dangerous because it may mess up the management.
        return super.getItemCount();
    }

    boolean hasHeader() {
        return mResHeaderLayoutId != -1;
    }

    public boolean hasFooter() {
        return mResFooterLayoutId != -1;
    }


    // --------------
    // handle data

    public void addData(int addPosition, T item) {
        addData(addPosition, item, false);
    }

    public void addData(int addPosition, T item, boolean notifyDataSetChanged) {
        // The index may equal the size, which appends: with 3 items, position 3 adds at the end
        // and position 4 is ignored; a null item is ignored too.
        if (mList != null && item != null && addPosition <= mList.size()) {
            mList.add(addPosition, item);
            if (notifyDataSetChanged) {
                notifyDataSetChanged();
            }
        }
    }

    public void replaceData(int addPosition, T item) {
        replaceData(addPosition, item, false);
    }

    /**
     * The index must lie within the list, or ArrayList.set throws IndexOutOfBoundsException; the
     * public overload never notifies.
     */
    private void replaceData(int replacePosition, T item, boolean notifyDataSetChanged) {
        if (mList != null && item != null) {
            mList.set(replacePosition, item);
            if (notifyDataSetChanged) {
                notifyDataSetChanged();
            }
        }
    }

    public void addData(T item) {
        if (mList != null && item != null) {
            mList.add(item);
            // The insertion is reported at its adapter position: with a header and 4 items after
            // the add, position 4 is notified.
            notifyItemInserted(mList.size() - 1 + (hasHeader() ? 1 : 0));
        }
    }

    public void removeData(int position) {
        removeData(position, true);
    }


    public void removeData(int itemPosition, boolean notifyItemRemoved) {
        // Only the upper bound is checked, and a true flag triggers a full notifyDataSetChanged.
        if (mList != null && itemPosition < mList.size()) {
            mList.remove(itemPosition);
            if (notifyItemRemoved) {
                notifyDataSetChanged();
            }
        }
    }

    // Holder for the header and footer views
    class HFViewHolder extends BaseRecyclerViewHolder {

        public AppCompatTextView mTitleTextView;
        public View mRootLayout;
        public View mCloseIconView;

        HFViewHolder(View view) {
            super(view);
            mRootLayout = view.findViewById(R.id.root);
            mTitleTextView = view.findViewById(R.id.title);
            mCloseIconView = view.findViewById(R.id.close);
        }

        @Override
        public void onClearHolder(Context context) {

        }
    }
}
