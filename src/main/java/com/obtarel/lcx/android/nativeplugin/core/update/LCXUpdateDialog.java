/*
 * Shows an update prompt built on AlertDialog, using a layout and view ids looked up by name
 * through ResourceUtility in place of the stock AlertDialog views. The constructor inflates and
 * binds every view before the dialog is created, so callers can set the message and listeners
 * before show(). onCreate then attaches the layout at 80% of the screen width, centres its direct
 * parent and makes an outer panel transparent. The layout holds three rows (answer buttons,
 * download progress, install button), and the setProgressViewVisible and setInstallViewVisible
 * methods switch between them. Button presses are passed on to stored DialogInterface listeners,
 * with the dialog itself as the interface argument.
 */
package com.obtarel.lcx.android.nativeplugin.core.update;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtarel.lcx.android.nativeplugin.core.utility.ResourceUtility;

public class LCXUpdateDialog extends AlertDialog {
    /**
     * Root of the inflated layout. It is created in the constructor, reattached by every
     * resizeDialog call, and its chain of parents is edited in onCreate.
     */
    private View dialogView;

    private TextView mTitleTextView;
    private TextView mContentTextView;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private Button mInstallButton;
    private TextView mPercentTextView;
    private TextView mSizeTextView;

    private ProgressBar mProgressBar;

    /**
     * Both stay null until setButton gets a non-null listener, and the click handlers check for
     * null, so a press before then does nothing.
     */
    private DialogInterface.OnClickListener positiveClickListener, negativeClickListener;

    /**
     * The three rows whose visibility the set...ViewVisible methods switch.
     */
    private RelativeLayout buttonParent, progressBarParent, installParent;

    public LCXUpdateDialog(Activity activity) {
        super(activity);
        // Taps outside do not dismiss the dialog; showDialog and showInstallDialog also block the
        // back key with setCancelable(false).
        setCanceledOnTouchOutside(false);
        // Runs before onCreate, so every view field is already bound once the constructor returns.
        initView();
    }


    /**
     * Reads the current display metrics, which change with rotation, so resizeDialog measures
     * again on each call.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // resizeDialog calls setContentView, which attaches dialogView to the window; the parent
        // lookups below need it to have a parent first.
        resizeDialog();
        // Walks up from dialogView: the direct parent gets wrap-content size centred by gravity,
        // then the code skips one level and gives the next ancestor, three levels up, a
        // transparent background.
        View parentPanel = (View) dialogView.getParent();
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLp.gravity = Gravity.CENTER;
        if (parentPanel != null) {
            parentPanel.setLayoutParams(contentLp);
            parentPanel = (View) parentPanel.getParent();
        }
        if (parentPanel != null) {
            parentPanel = (View) parentPanel.getParent();
            if (parentPanel != null) {
                parentPanel.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }


    /**
     * Called through LCXUpdater.onConfigurationChanged. It does nothing while the dialog is
     * hidden.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (isShowing()) resizeDialog();
    }


    public void resizeDialog() {
        // Example: on a display 1080 px wide, 1080 * 0.8 = 864 px; the cast truncates any
        // fraction.
        int screenWidth = (int) (getScreenWidth(getContext()) * 0.8);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Setting the same view again replaces its layout params, which is how a new width takes
        // effect after rotation.
        setContentView(dialogView, layoutParams);
    }

    private void initView() {

        // The layout and ids are resolved from resource names at runtime, so these strings must
        // match resources the app ships.
        dialogView = ResourceUtility.getLayoutForView(this.getContext(), "lcx_update_dialog");
        mTitleTextView = dialogView.findViewById(ResourceUtility.getId(getContext(), "update_dialog_title"));
        mContentTextView = dialogView.findViewById(ResourceUtility.getId(getContext(), "update_dialog_msg"));
        // Lets a long description scroll inside the message view.
        mContentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mPositiveButton = dialogView.findViewById(ResourceUtility.getId(getContext(), "update_button_positive"));
        mNegativeButton = dialogView.findViewById(ResourceUtility.getId(getContext(), "update_button_negative"));
        mInstallButton = dialogView.findViewById(ResourceUtility.getId(getContext(), "update_button_install"));
        buttonParent = dialogView.findViewById(ResourceUtility.getId(getContext(), "update_button_parent"));
        installParent = dialogView.findViewById(ResourceUtility.getId(getContext(), "update_install_parent"));
        progressBarParent = dialogView.findViewById(ResourceUtility.getId(getContext(), "update_pb_parent"));
        mProgressBar = dialogView.findViewById(ResourceUtility.getId(getContext(), "update_dialog_pb"));

        mPercentTextView = dialogView.findViewById(ResourceUtility.getId(getContext(), "update_dialog_percent"));
        mSizeTextView = dialogView.findViewById(ResourceUtility.getId(getContext(), "update_dialog_size"));
        // The click handlers are attached once here; later setButton calls only swap the stored
        // DialogInterface listeners those handlers call.
        setClickListener();


    }

    /**
     * The touch listener only recolours the text and returns false, so the normal click handling
     * still runs afterwards.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setClickListener() {
        mPositiveButton.setOnTouchListener(new OnTouchListener());
        mNegativeButton.setOnTouchListener(new OnTouchListener());
        mInstallButton.setOnTouchListener(new OnTouchListener());
        // Turns the view click into the DialogInterface callback that an AlertDialog button would
        // make, passing BUTTON_POSITIVE as the button id.
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != positiveClickListener)
                    positiveClickListener.onClick(LCXUpdateDialog.this, BUTTON_POSITIVE);
            }
        });
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != negativeClickListener)
                    negativeClickListener.onClick(LCXUpdateDialog.this, BUTTON_NEGATIVE);
            }
        });

    }


    @Override
    public void setTitle(CharSequence title) {
        // Null or empty titles are ignored, so the setTitle(null) call in showDialog and
        // showInstallDialog keeps the title text from the layout.
        if (!TextUtils.isEmpty(title))
            mTitleTextView.setText(title);
    }

    @Override
    public void setMessage(CharSequence message) {
        mContentTextView.setText(message);
    }

    @Override
    public void setButton(int whichButton, CharSequence text,
                          OnClickListener listener) {
        // Only the positive and negative ids are handled; any other id, such as BUTTON_NEUTRAL, is
        // ignored. The install button is wired through setInstallBtnOnClick.
        switch (whichButton) {
            case BUTTON_POSITIVE:
                // With a null listener, nothing changes: the button keeps its layout visibility
                // and any listener stored earlier stays in place.
                if (listener != null) {
                    setButtonVisibility(BUTTON_POSITIVE, View.VISIBLE);
                    // Empty text keeps the label from the layout; both show methods pass null, so
                    // the labels always come from resources.
                    if (!TextUtils.isEmpty(text))
                        mPositiveButton.setText(text);
                    this.positiveClickListener = listener;
                }
                break;
            case BUTTON_NEGATIVE:
                if (listener != null) {
                    setButtonVisibility(BUTTON_NEGATIVE, View.VISIBLE);
                    if (!TextUtils.isEmpty(text))
                        mNegativeButton.setText(text);
                    this.negativeClickListener = listener;
                }
                break;
            default:
                break;
        }
    }

    /**
     * visible takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setButtonVisibility(int whichButton, int visible) {
        switch (whichButton) {
            case BUTTON_POSITIVE:
                if (null != mPositiveButton)
                    mPositiveButton.setVisibility(visible);
                break;
            case BUTTON_NEGATIVE:
                if (null != mNegativeButton)
                    mNegativeButton.setVisibility(visible);
                break;
            default:
                break;
        }
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public TextView getPercentTextView() {
        return mPercentTextView;
    }

    public TextView getSizeTextView() {
        return mSizeTextView;
    }

    public RelativeLayout getButtonParent() {
        return buttonParent;
    }

    public RelativeLayout getProgressBarParent() {
        return progressBarParent;
    }

    public RelativeLayout getInstallParent() {
        return installParent;
    }

    /**
     * Replaces the install button's click listener; a null argument clears it.
     */
    public void setInstallBtnOnClick(View.OnClickListener onClickListener) {
        if (null != mInstallButton) {
            mInstallButton.setOnClickListener(onClickListener);
        }
    }


    /**
     * Opens the answer-button form. The install listener is attached now so the install row works
     * once the download finishes and the caller switches to it.
     */
    public void showDialog(String description,
                           DialogInterface.OnClickListener positiveButtonOnClickListener,
                           DialogInterface.OnClickListener negativeButtonOnClickListener,
                           View.OnClickListener installButtonOnclickListener) {

        setCancelable(false);
        setTitle(null);
        setMessage(description);

        setButton(AlertDialog.BUTTON_POSITIVE, null,
                positiveButtonOnClickListener);
        setButton(AlertDialog.BUTTON_NEGATIVE, null,
                negativeButtonOnClickListener);

        setInstallBtnOnClick(installButtonOnclickListener);

        show();


    }

    /**
     * Goes straight to the install row for a file that is already downloaded and checked, skipping
     * the answer buttons.
     */
    public void showInstallDialog(String description, View.OnClickListener installButtonOnclickListener) {
        setInstallViewVisible();

        setInstallBtnOnClick(installButtonOnclickListener);
        setCancelable(false);
        setTitle(null);
        setMessage(description);
        show();
    }

    /**
     * Leaves the install row's visibility unchanged; setInstallViewVisible is the method that
     * hides the progress row again.
     */
    public void setProgressViewVisible() {
        getButtonParent().setVisibility(View.GONE);
        getProgressBarParent().setVisibility(View.VISIBLE);
    }

    public void setInstallViewVisible() {
        getButtonParent().setVisibility(View.GONE);
        getProgressBarParent().setVisibility(View.GONE);
        getInstallParent().setVisibility(View.VISIBLE);
    }


    /**
     * 设定按钮点击时的字色
     */
    static class OnTouchListener implements View.OnTouchListener {
        /**
         * Button extends TextView, so all three buttons pass the instanceof check. Only DOWN and
         * UP change the colour; any other action leaves it as it is.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tv.setTextColor(ResourceUtility.getColor(v.getContext(), "lcx_update_dialog_button_text_color_pressed"));
                        break;
                    case MotionEvent.ACTION_UP:
                        tv.setTextColor(ResourceUtility.getColor(v.getContext(), "lcx_update_dialog_button_text_color_normal"));
                        break;
                    default:
                        break;
                }
            }
            // Returning false leaves the event unconsumed, so the button still sees the press and
            // fires its click listener.
            return false;
        }
    }

}
