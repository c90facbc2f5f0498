/*
 * A themed dialog with no window title, whose fixed layout holds an optional title bar, a message,
 * a slot for caller views and a bar with two buttons. The constructor inflates the layout and
 * hides the message, the button bar and both buttons. Each setter then shows the part it fills, so
 * only what the caller configures appears. The setContentView overrides put caller views into the
 * custom slot instead of replacing the layout. Both buttons go through
 * OperationButtonClickListener, which runs the caller's listener and then dismisses.
 */
package com.alnora.scqcs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alnora.scqcs.R;

public class CustomAlertDialog extends Dialog {

    private ViewGroup mTitleContainer;
    private ViewGroup mCustomViewContainer;
    private TextView mTitle;
    private TextView mMessage;
    private ViewGroup mOperationButtonContainer;
    private Button mNegativeButton;
    private Button mPositiveButton;

    public CustomAlertDialog(Context context) {
        this(context, R.style.custom_dialog_style);
    }

    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
        // requestWindowFeature must come before any content is set on the window, so it runs ahead
        // of init.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    private void init() {
    	View view = View.inflate(getContext(),R.layout.dialog_custom_alertdialog_two, null);
        // super is used because this class's setContentView adds into mCustomViewContainer, which
        // is still null at this point.
        super.setContentView(view);

        ViewGroup mDialogMain = (ViewGroup) view.findViewById(R.id.dialog_main);

        mCustomViewContainer = (ViewGroup) view.findViewById(R.id.dialog_custom_view_container);
        mTitleContainer = (ViewGroup) view.findViewById(R.id.dialog_title_container);
        mTitle = (TextView) view.findViewById(R.id.dialog_title);
        mMessage = (TextView) view.findViewById(R.id.dialog_message);
        mOperationButtonContainer = (ViewGroup) view.findViewById(R.id.dialog_operation_button_container);
        mNegativeButton = (Button) view.findViewById(R.id.dialog_negative_button);
        mPositiveButton = (Button) view.findViewById(R.id.dialog_positive_button);
        mMessage.setVisibility(View.GONE);
        mOperationButtonContainer.setVisibility(View.GONE);
        mNegativeButton.setVisibility(View.GONE);
        mPositiveButton.setVisibility(View.GONE);

    }
    /**
     * The negative button stays hidden until setNegativeName or setNegativeClickListener makes it
     * visible again.
     */
    public void setNegativeButtonGone(){
    	mNegativeButton.setVisibility(View.GONE);
    	mPositiveButton.setBackgroundResource(R.drawable.rounded_corners_pop_right_left);
    }

    @Override
    public void setContentView(int layoutResID) {
    	View view = View.inflate(getContext(),layoutResID, null);
        // Each call adds another child to the slot; views added earlier are not removed.
        mCustomViewContainer.addView(view);
    }

    @Override
    public void setContentView(View view) {
    	mCustomViewContainer.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    	mCustomViewContainer.addView(view, params);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleContainer.setVisibility(View.VISIBLE);
        mTitle.setText(title);
    }

    public void setIcon(int resId) {
        setIcon(getContext().getResources().getDrawable(resId));
    }

    public void setIcon(Drawable icon) {
        mTitleContainer.setVisibility(View.VISIBLE);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setMessage(CharSequence title) {
    	mMessage.setVisibility(View.VISIBLE);
    	mMessage.setText(title);
    }

    public void setNegativeName(CharSequence name) {
    	mOperationButtonContainer.setVisibility(View.VISIBLE);
    	mNegativeButton.setVisibility(View.VISIBLE);
        // Null or empty text falls back to the text_dialog_cancle string; setNegativeName(0)
        // passes null and so gets that string too.
        mNegativeButton.setText(TextUtils.isEmpty(name) ? getContext().getString(R.string.text_dialog_cancle) : name);
    }

    public void setNegativeName(int resId) {
        setNegativeName(resId == 0 ? null : getContext().getString(resId));
    }

    public void setNegativeClickListener(View.OnClickListener l) {
    	mOperationButtonContainer.setVisibility(View.VISIBLE);
    	mNegativeButton.setVisibility(View.VISIBLE);
    	mNegativeButton.setOnClickListener(new OperationButtonClickListener(l));
    }
    
    
    public void setPositiveName(CharSequence name) {
    	mOperationButtonContainer.setVisibility(View.VISIBLE);
    	mPositiveButton.setVisibility(View.VISIBLE);
        // Empty text here falls back to the same text_dialog_cancle string as the negative button.
        mPositiveButton.setText(TextUtils.isEmpty(name) ? getContext().getString(R.string.text_dialog_cancle) : name);
    }

    public void setPositiveName(int resId) {
        setPositiveName(resId == 0 ? null : getContext().getString(resId));
    }

    public void setPositiveClickListener(View.OnClickListener l) {
    	mOperationButtonContainer.setVisibility(View.VISIBLE);
    	mPositiveButton.setVisibility(View.VISIBLE);
    	mPositiveButton.setOnClickListener(new OperationButtonClickListener(l));
    }

    @Override
    public void dismiss() {
        // super.dismiss runs only while the dialog is showing, and not when the dialog's context
        // is an Activity that is finishing. A second dismiss call after a button click therefore
        // does nothing.
        if (!((getContext() instanceof Activity) && ((Activity) getContext()).isFinishing())) {
            if (isShowing()) {
                super.dismiss();
            }
        }
    }
    
    class OperationButtonClickListener implements View.OnClickListener{
    	
    	private View.OnClickListener listener;

    	public OperationButtonClickListener(View.OnClickListener l) {
    		listener = l;
    	}

    	@Override
    	public void onClick(View v) {
    		// A null listener is allowed, and the dialog still closes; the listener runs first, so
    		// it can read dialog state before dismissal.
    		if (listener != null) {
    			listener.onClick(v);
    		}
    		CustomAlertDialog.this.dismiss();
    	}
    }
}
