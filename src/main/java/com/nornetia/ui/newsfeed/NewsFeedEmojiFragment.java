/*
 * Shows the full, unpaged emoji list for a news feed post and sends the user's choice to the
 * hosting post activity. newInstance stores an optional current emoji in the arguments as a
 * marshalled byte array. onViewCreated reads it back to fill and show the current emoji row, and
 * it wires the delete button and list clicks to refreshEmoji on the NewsFeedPostActivity before it
 * starts loading. sendRequest fetches every emoji at once and wraps them in a DataList whose total
 * equals the list size, then passes that to treatResponse as a single page with no pagination.
 */
package com.nornetia.ui.newsfeed;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.DataList;
import com.nornetia.model.newsfeed.Emoji;
import com.nornetia.model.newsfeed.EmojisList;
import com.nornetia.network.RestApiMiscellaneous;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemEmojiAdapter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedEmojiFragment extends BaseListFragment<Emoji> {

    private static final String TAG = LogUtils.makeLogTag(NewsFeedEmojiFragment.class);

    /**
     * Argument key for the marshalled current emoji. onViewCreated uses whether the key is present
     * to decide whether to fill the current emoji row.
     */
    private static final String BUNDLE_KEY_CURRENT_EMOJI = "current_emoji";

    public static final String NAME = NewsFeedEmojiFragment.class.getSimpleName();

    private ItemEmojiAdapter mItemEmojiAdapter;

    /**
     * Create a news feed emoji fragment
     */
    public static NewsFeedEmojiFragment newInstance(Emoji currentEmoji) {
        Bundle bundle = new Bundle();
        // With no current emoji the key is never written, so the containsKey check in
        // onViewCreated fails and the row's visibility is left as the layout sets it.
        if (currentEmoji != null) {
            bundle.putByteArray(BUNDLE_KEY_CURRENT_EMOJI, ParcelableUtils.marshall(currentEmoji));
        }

        NewsFeedEmojiFragment fragment = new NewsFeedEmojiFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View currentEmojiLayoutView = getView().findViewById(R.id.current_emoji_layout);
        AppCompatTextView emojiIconCurrentTextView = getView().findViewById(R.id.emoji_icon);
        AppCompatTextView emojiTextCurrentTextView = getView().findViewById(R.id.emoji_text);
        View deleteEmojiButton = getView().findViewById(R.id.delete_emoji_button);

        Bundle args = getArguments();
        if (args.containsKey(BUNDLE_KEY_CURRENT_EMOJI)) {
            // Emoji.CREATOR reverses the marshall done in newInstance. The code field is turned
            // into the displayed glyph by StringUtils.getEmojiByUnicode, and message fills the
            // label next to it.
            Emoji emoji = ParcelableUtils.unmarshall(args.getByteArray(BUNDLE_KEY_CURRENT_EMOJI), Emoji.CREATOR);
            emojiIconCurrentTextView.setText(StringUtils.getEmojiByUnicode(emoji.code));
            emojiTextCurrentTextView.setText(emoji.message);
            currentEmojiLayoutView.setVisibility(View.VISIBLE);
        }

        // The delete button calls refreshEmoji with null instead of an emoji, which is the only
        // difference from a list pick. The cast assumes the host is a NewsFeedPostActivity, and
        // the null check skips the call once the fragment has lost its activity.
        deleteEmojiButton.setOnClickListener(view1 -> {
            if (getBaseActivity() != null) {
                ((NewsFeedPostActivity) getBaseActivity()).refreshEmoji(null);
            }
        });

        // Setup adapter
        mItemEmojiAdapter = new ItemEmojiAdapter(mUniqueId, getContext(), mDataList);
        // The adapter is built on the shared mDataList, so data that treatResponse puts there
        // appears after notifyAdapter runs. setupList runs before mListView is cast and given this
        // adapter.
        setupList();
        ((PagingRecyclerView) mListView).setAdapter(mItemEmojiAdapter);
        ((PagingRecyclerView) mListView).setOnItemClickListener((position, id) -> {
            // Positions outside the adapter data are ignored, such as -1 or a position equal to
            // the size after the list changed. With 10 emojis, only positions 0 to 9 reach
            // refreshEmoji.
            if (mItemEmojiAdapter.getData().size() > position && position >= 0) {
                Emoji emoji = mItemEmojiAdapter.getData().get(position);
                if (getBaseActivity() != null) {
                    ((NewsFeedPostActivity) getBaseActivity()).refreshEmoji(emoji);
                }
            }
        });

        setDropshadowVisibility(false);
        // Starts the first load, which reaches sendRequest below with arguments that are not used.
        loadDataList();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_newsfeed_emoji;
    }

    @Override
    public void onDestroyView() {
        // The adapter's listeners are released with the view. This relies on onViewCreated having
        // created mItemEmojiAdapter.
        mItemEmojiAdapter.removeListeners();

        super.onDestroyView();
    }

    @Override
    protected void notifyAdapter() {
        // The whole data set is reported as changed, because each response replaces the full emoji
        // list rather than adding a page.
        mItemEmojiAdapter.notifyDataSetChanged();
    }

    @Override
    protected void sendRequest(String url, String searchQuery, List<UrlParameter> parameters) {
        // The emoji list is not paged, so url, searchQuery and parameters are not used.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiMiscellaneous()
                                                          .getEmojisList(
                                                              new RestApiMiscellaneous.OnGetEmojisListListener() {
                                                                  @Override
                                                                  public void onResult(
                                                                      EmojisList emojis) {
                                                                      // A result that arrives after the fragment was
                                                                      // detached is dropped, so neither the list nor the
                                                                      // views are touched.
                                                                      if (!isAdded()) {
                                                                          return;
                                                                      }

                                                                      LogUtils.LOGD(TAG,
                                                                           "Successful to getEmojiList()");

                                                                      // Example: a response of 42 emojis gives total 42
                                                                      // and an items list presized to 42, and
                                                                      // treatResponse gets null pagination because there
                                                                      // is no next page to request.
                                                                      DataList<Emoji> dataList = new DataList<>();
                                                                      dataList.total = emojis.size();
                                                                      dataList.items = new ArrayList<>(
                                                                          dataList.total);
                                                                      dataList.items.addAll(emojis);
                                                                      treatResponse(null, dataList);
                                                                  }

                                                                  @Override
                                                                  public void onFailure(
                                                                      GenericException e) {
                                                                      if (!isAdded()) {
                                                                          return;
                                                                      }

                                                                      LogUtils.LOGE(TAG,
                                                                           "Failed to getEmojiList() " + e.toString(),
                                                                           e);
                                                                      // Hands the error to the base list so it can show
                                                                      // its failure state instead of the data.
                                                                      showLoadingDataFailed(e);
                                                                  }
                                                              });
    }

    @Override
    protected boolean isSwipeEnable() {
        // Returning true turns on the base list's swipe handling for this screen.
        return true;
    }
}
