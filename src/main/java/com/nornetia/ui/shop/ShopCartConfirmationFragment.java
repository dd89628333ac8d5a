/*
 * Shows a confirmation screen after an item has gone into the cart, with a round icon badge and
 * two full-width buttons. onCreateView looks up the views inside the layout the base class
 * inflates. onViewCreated then configures both buttons and puts off sizing the icon until a layout
 * pass gives the card a width. Both buttons call exit(). The fragment registers with the default
 * EventBus while attached and unregisters on detach.
 */
package com.nornetia.ui.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.nornetia.R;
import com.nornetia.ui.base.BaseFragment;
import com.nornetia.ui.widget.button.BottomBarButtonsView;
import com.nornetia.util.ColorUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.EventBus;

public class ShopCartConfirmationFragment extends BaseFragment {

    // Logging
    // // //////////////////////////////////////////////////////////////////////////////////////////
    private static final String TAG = LogUtils.makeLogTag(ShopCartConfirmationFragment.class);

    // Instance
    // // //////////////////////////////////////////////////////////////////////////////////////////
    public static final String NAME = "ShopCartConfirmationFragment";

    // Views
    // // //////////////////////////////////////////////////////////////////////////////////////////
    CardView mIconCardView;
    ImageView mIconView;
    BottomBarButtonsView mGoCartButtonView;
    BottomBarButtonsView mContinueShoppingButtonView;

    // Service methods
    // // //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_shop_cart_confirmation;
    }

    // Lifecycle methods
    // // //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Views are looked up on the root returned by super.onCreateView, so the layout from
        // getLayoutResource must hold these four ids; onViewCreated uses them without null checks.
        mIconCardView = (CardView) rootView.findViewById(R.id.icon_card);
        mIconView = (ImageView) rootView.findViewById(R.id.icon);
        mGoCartButtonView = (BottomBarButtonsView) rootView.findViewById(R.id.go_cart);
        mContinueShoppingButtonView = (BottomBarButtonsView) rootView.findViewById(R.id.continue_shopping);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The go-to-cart button gets a stroke and the theme's first accent color for its text,
        // while the continue-shopping button keeps the default styling; both span the full screen
        // width.
        mGoCartButtonView.setStrokeEnabled(true);
        mGoCartButtonView.setFullScreenWidth(true);
        mGoCartButtonView.setButton(R.id.bottom_bar_generic_button, getString(R.string.see_cart),
                -1, null, (View v) -> exit());
        mGoCartButtonView.setButtonTextColor(R.id.bottom_bar_generic_button,
                ColorUtils.getThemeAccent1Color(getContext()));
        mContinueShoppingButtonView.setFullScreenWidth(true);
        mContinueShoppingButtonView.setButton(R.id.bottom_bar_generic_button, getString(R.string.continue_shopping),
                -1, null, (View v) -> exit());

        // Size the round icon once the card has been laid out, then play the badge animation
        mIconCardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The observer is fetched at the start of the callback so the same instance
                // removes this listener at the end.
                ViewTreeObserver observer = mIconCardView.getViewTreeObserver();
                if (observer == null)
                {
                    return;
                }
                // Layout passes that leave the card with no width are skipped and the listener
                // stays registered, so sizing waits until the card has real bounds.
                if (mIconCardView.getWidth() <= 0)
                {
                    return;
                }

                // The card becomes a square whose side is the screen width divided by 3.5, and a
                // radius of half that side turns it into a circle; for a 1080 px screen the side
                // is round(308.57) = 309 and the radius 154.5.
                mIconCardView.getLayoutParams().width = Math.round(UIUtils.getScreenWidth() / 3.5f);
                mIconCardView.getLayoutParams().height = mIconCardView.getLayoutParams().width;
                mIconCardView.setRadius(mIconCardView.getLayoutParams().height / 2f);
                mIconCardView.requestLayout();
                // The icon is a square half the card's side, round(154.5) = 155 for the example
                // above.
                mIconView.getLayoutParams().width = Math.round(mIconCardView.getLayoutParams().width / 2f);
                mIconView.getLayoutParams().height = mIconView.getLayoutParams().width;
                mIconView.requestLayout();

                Animation anim = AnimationUtils.loadAnimation(ShopCartConfirmationFragment.this.getContext(), R.anim.anim_zoom_in_badge);
                mIconCardView.startAnimation(anim);

                // Removing the listener after the first sized pass stops the sizing and the zoom
                // animation from repeating on the layout passes that the requestLayout calls above
                // trigger.
                observer.removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Takes no arguments and returns an empty bundle for newInstance.
     */
    public static Bundle createBundle() {
        Bundle bundle = new Bundle();
        return bundle;
    }

    public static ShopCartConfirmationFragment newInstance(Bundle bundle) {
        final ShopCartConfirmationFragment fragment = new ShopCartConfirmationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
