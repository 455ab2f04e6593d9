/*
 * Shows a modal announcement built from an inflated layout rather than the stock alert view, with
 * a title, a scrolling message and up to two buttons. The constructor inflates the layout, fills
 * the text through the overridden setTitle and setMessage, and stores the button listeners through
 * setButton. When a button is pressed, its view click handler reads the stored listener and then
 * dismisses the dialog. onCreate sizes the content to 80% of the screen width and centers it, and
 * onConfigurationChanged repeats that sizing. Back presses and outside touches do not cancel it,
 * so inside the dialog only the buttons close it.
 */
package com.obtarel.lcx.android.nativeplugin.core.announcement;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtarel.lcx.android.nativeplugin.core.utility.ResourceUtility;

public class AnnouncementDialog extends AlertDialog {
    private TextView mTitleTextView;
    private TextView mContentTextView;
    /**
     * The inflated root is kept so that resizeDialog can hand the same view to setContentView and
     * onCreate can reach its parent containers.
     */
    private View dialogView;

    /**
     * setButton stores these and the click handlers read them only when a button is pressed, so a
     * listener set after construction still takes effect. A null listener means the click only
     * dismisses.
     */
    private DialogInterface.OnClickListener negativeClickListener;
    private DialogInterface.OnClickListener positiveClickListener;
    private Button announcementButtonNegative;
    private Button announcementButtonPositive;

    public AnnouncementDialog(Context context, String title, String message,
                              DialogInterface.OnClickListener positiveClickListener,
                              DialogInterface.OnClickListener negativeClickListener) {
        super(context);
        // initView must run before setTitle, setMessage and setButton, because those overrides
        // write into the views it looks up.
        initView();
        setTitle(title);
        setMessage(message);
        // Together with the next line, this stops back presses and taps outside the dialog from
        // closing it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Null text keeps the button label from the layout. A null listener leaves both the
        // button's visibility and its stored listener unchanged.
        setButton(DialogInterface.BUTTON_POSITIVE, null, positiveClickListener);
        setButton(DialogInterface.BUTTON_NEGATIVE, null, negativeClickListener);
    }

    private void initView() {
        dialogView = ResourceUtility.getLayoutForView(getContext(), "lcx_announcement_dialog");
        mTitleTextView = dialogView.findViewById(ResourceUtility.getId(getContext(), "announcement_dialog_title"));
        mContentTextView = dialogView.findViewById(ResourceUtility.getId(getContext(), "announcement_dialog_msg"));
        // Lets a long message scroll inside the text view instead of being cut off.
        mContentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        announcementButtonPositive = dialogView.findViewById(ResourceUtility.getId(getContext(), "announcement_button_positive"));
        announcementButtonNegative = dialogView.findViewById(ResourceUtility.getId(getContext(), "announcement_button_negative"));

        // The touch listeners only recolor the labels; clicks are handled by setClickListener
        // below.
        announcementButtonNegative.setOnTouchListener(new OnTouchListener());
        announcementButtonPositive.setOnTouchListener(new OnTouchListener());

        setClickListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView is called inside resizeDialog, and the parent lookups below depend on
        // dialogView having been attached by it.
        resizeDialog();

        // Walks up from the content view: its parent gets centered wrap-content params, and the
        // view two levels above that gets a transparent background. Each step is skipped when a
        // parent is missing.
        View frameLayout = (View) dialogView.getParent();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        View linearLayout = null;
        if (frameLayout != null) {
            frameLayout.setLayoutParams(lp);
            linearLayout = (View) frameLayout.getParent();
        }
        if (linearLayout != null) {
            View decorView = (View) linearLayout.getParent();

            if (decorView != null) {
                decorView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * AnnouncementProvider forwards configuration changes here so the width is recomputed for the
     * new screen, for example after a rotation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        resizeDialog();
    }

    public void resizeDialog() {
        // The width is 80% of the screen width, truncated to an int: a screen 1080 pixels wide
        // gives 864. The height wraps the content.
        int width = (int) (getScreenWidth(getContext()) * 0.8);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Called from onCreate and again on each configuration change, always with the same
        // inflated view.
        setContentView(dialogView, linearLayoutParams);
    }

    private void setClickListener() {
        announcementButtonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, while the dialog is still showing, and
                // receives this dialog and BUTTON_POSITIVE.
                if (positiveClickListener != null) {
                    positiveClickListener.onClick(AnnouncementDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
            }
        });

        announcementButtonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the positive button: the listener is called with BUTTON_NEGATIVE,
                // then the dialog is dismissed.
                if (negativeClickListener != null) {
                    negativeClickListener.onClick(AnnouncementDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleTextView.setText(title);
    }

    @Override
    public void setMessage(CharSequence message) {
        mContentTextView.setText(message);
    }

    /**
     * 设置按钮相关属性
     *
     * @see {@link DialogInterface.BUTTON_POSITIVE} 和 {@link DialogInterface.BUTTON_NEGATIVE}
     */
    @Override
    public void setButton(int buttonType, CharSequence text, DialogInterface.OnClickListener listener) {
        switch (buttonType) {
            case DialogInterface.BUTTON_POSITIVE:
                // A null listener is ignored entirely: the button is not made visible and any
                // earlier listener stays in place.
                if (listener != null) {
                    setButtonVisibility(DialogInterface.BUTTON_POSITIVE, View.VISIBLE);
                    // Null or empty text keeps the label that the layout already has.
                    if (!TextUtils.isEmpty(text)) {
                        announcementButtonPositive.setText(text);
                    }
                    positiveClickListener = listener;
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (listener != null) {
                    setButtonVisibility(DialogInterface.BUTTON_NEGATIVE, View.VISIBLE);
                    if (!TextUtils.isEmpty(text)) {
                        announcementButtonNegative.setText(text);
                    }
                    negativeClickListener = listener;
                }
                break;
            default:
                break;
        }
    }

    public void setButtonVisibility(int buttonType, int visibility) {
        // Unknown button types are ignored, as are buttons that were not found in the layout.
        switch (buttonType) {
            case DialogInterface.BUTTON_POSITIVE:
                if (announcementButtonPositive != null) {
                    announcementButtonPositive.setVisibility(visibility);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (announcementButtonNegative != null) {
                    announcementButtonNegative.setVisibility(visibility);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Recolors a button label while it is pressed: ACTION_DOWN sets the pressed color and
     * ACTION_UP restores the normal color. Other actions, such as a cancel, leave the color as it
     * is.
     */
    static class OnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        textView.setTextColor(ResourceUtility.getColor(view.getContext(), "lcx_update_dialog_button_text_color_normal"));
                        break;
                    case MotionEvent.ACTION_DOWN:
                        textView.setTextColor(ResourceUtility.getColor(view.getContext(), "lcx_update_dialog_button_text_color_pressed"));
                        break;
                    default:
                        break;
                }
            }
            // Returning false leaves the event unconsumed, so the view's click listener still
            // fires.
            return false;
        }
    }
}
