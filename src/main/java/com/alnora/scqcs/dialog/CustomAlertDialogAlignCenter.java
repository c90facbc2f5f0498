/*
 * A themed dialog without a window title, built on the dialog_custom_alertdialog_two_aligncenter
 * layout. That layout holds a title bar, a message, a slot for caller views and a two-button bar.
 * init hides the message, the bar and both buttons, and each setter reveals what it fills. The
 * setContentView overrides add views into the slot rather than replacing the layout. Button clicks
 * pass through OperationButtonClickListener, which calls the caller's listener and then closes the
 * dialog.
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

public class CustomAlertDialogAlignCenter extends Dialog {

    private ViewGroup mTitleContainer;
    private ViewGroup mCustomViewContainer;
    private TextView mTitle;
    private TextView mMessage;
    private ViewGroup mOperationButtonContainer;
    private Button mNegativeButton;
    private Button mPositiveButton;

    public CustomAlertDialogAlignCenter(Context context) {
        this(context, R.style.custom_dialog_style);
    }

    public CustomAlertDialogAlignCenter(Context context, int theme) {
        super(context, theme);
        // The window feature has to be requested before content is attached, which init does next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    private void init() {
    	View view = View.inflate(getContext(),R.layout.dialog_custom_alertdialog_two_aligncenter, null);
        // Calls super because the overridden setContentView needs mCustomViewContainer, which is
        // found only after this inflation.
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
     * Hidden until setNegativeName or setNegativeClickListener shows the negative button again;
     * the positive button's background is swapped at the same time.
     */
    public void setNegativeButtonGone(){
    	mNegativeButton.setVisibility(View.GONE);
    	mPositiveButton.setBackgroundResource(R.drawable.rounded_corners_pop_right_left);
    }

    @Override
    public void setContentView(int layoutResID) {
    	View view = View.inflate(getContext(),layoutResID, null);
        // Repeated calls stack views in the slot; nothing already there is removed.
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
        // Null or empty text shows the text_dialog_cancle string, and resId 0 reaches here as null
        // with the same result.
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
        // Empty text on the positive button also falls back to text_dialog_cancle.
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
        // Dismissal happens only if the dialog is showing and its context is not a finishing
        // Activity, so repeated calls after a click are harmless no-ops.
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
    		// The caller's listener may be null; it runs before the dismiss, so it still sees the
    		// dialog as it was.
    		if (listener != null) {
    			listener.onClick(v);
    		}
    		CustomAlertDialogAlignCenter.this.dismiss();
    	}
    }
}
