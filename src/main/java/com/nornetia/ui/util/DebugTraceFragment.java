/*
 * Shows a message string, passed in the fragment arguments, in a single text view. createBundle
 * stores the message under a private key, newInstance attaches that bundle, and onViewCreated
 * reads the message back into the bound text view.
 */
package com.nornetia.ui.util;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.nornetia.R;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.util.LogUtils;

public class DebugTraceFragment extends BaseFragment {

    public static final String TAG = LogUtils.makeLogTag(DebugTraceFragment.class);

    public static final String NAME = DebugTraceFragment.class.getSimpleName();

    /**
     * The key is private, so createBundle is the only way for outside code to supply the message.
     */
    private static final String BUNDLE_KEY_MESSAGE = "message";

    @BindView(R.id.textview)
    AppCompatTextView mTextView;

    public static Bundle createBundle(String message) {
        Bundle bundle = new Bundle();

        bundle.putString(BUNDLE_KEY_MESSAGE, message);

        return bundle;
    }

    public static DebugTraceFragment newInstance(Bundle bundle) {
        DebugTraceFragment fragment = new DebugTraceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_debug_trace;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // args is used without a null check. A bundle that lacks the key gives a null message, and
        // setText then shows empty text.
        Bundle args = getArguments();
        String stackTrace = args.getString(DebugTraceFragment.BUNDLE_KEY_MESSAGE);

        mTextView.setText(stackTrace);
    }
}
