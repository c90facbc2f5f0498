/*
 * A themed, title-less dialog whose layout adds a CheckBox to the title, message, custom-view slot
 * and two-button bar. init hides the message, the button bar and both buttons, and the setters
 * reveal each part as the caller fills it. The setContentView overrides add views into the custom
 * slot. Clicks on the buttons and on the checkbox are forwarded through
 * OperationButtonClickListener, which does not close the dialog, so a caller reads ischeck and
 * calls dismiss itself.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnora.scqcs.R;

public class CustomAlterDialogforcheck extends Dialog {

    private ViewGroup mTitleContainer;//标题的容器layout
    private ViewGroup mCustomViewContainer;
    private TextView mTitle;//标题
    private TextView mMessage;//信息提示
    private ViewGroup mOperationButtonContainer;
    private Button mNegativeButton;//第一个小键
    private Button mPositiveButton;//第二个小键
    private CheckBox check;

    public CustomAlterDialogforcheck(Context context) {
        this(context, R.style.custom_dialog_style);
    }

    public CustomAlterDialogforcheck(Context context, int theme) {
        super(context, theme);
        // The title feature must be dropped before the layout is attached in init.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
        init();
    }

    private void init() {
    	View view = View.inflate(getContext(),R.layout.dialog_custom_alertdialog_forcheck, null);
        // super avoids the overridden setContentView, which would add into mCustomViewContainer
        // while it is still null.
        super.setContentView(view);

        mCustomViewContainer = (ViewGroup) view.findViewById(R.id.dialog_custom_view_container);
        mTitleContainer = (ViewGroup) view.findViewById(R.id.dialog_title_container);
        mTitle = (TextView) view.findViewById(R.id.dialog_title);
        mMessage = (TextView) view.findViewById(R.id.dialog_message);
        mOperationButtonContainer = (ViewGroup) view.findViewById(R.id.dialog_operation_button_container);
        mNegativeButton = (Button) view.findViewById(R.id.dialog_negative_button);
        mPositiveButton = (Button) view.findViewById(R.id.dialog_positive_button);
        check = (CheckBox) view.findViewById(R.id.check);
        mMessage.setVisibility(View.GONE);
        mOperationButtonContainer.setVisibility(View.GONE);
        mNegativeButton.setVisibility(View.GONE);
        mPositiveButton.setVisibility(View.GONE);

    }
    public boolean ischeck(){
    	// Returns the box's live state, so a button listener can read it at click time.
    	return check.isChecked();
    }
    /**
     * Only hides the negative button, leaving the positive button's background as the layout set
     * it. setNegativeName or setNegativeClickListener shows the negative button again.
     */
    public void setNegativeButtonGone(){
    	mNegativeButton.setVisibility(View.GONE);
    }

    @Override
    public void setContentView(int layoutResID) {
    	View view = View.inflate(getContext(),layoutResID, null);
        // Each call adds one more child to the slot without removing earlier ones.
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
        // Null or empty text, including resId 0 passed as null, shows the text_dialog_cancle
        // string.
        mNegativeButton.setText(TextUtils.isEmpty(name) ? getContext().getString(R.string.text_dialog_cancle) : name);
    }

    public void setNegativeName(int resId) {
        setNegativeName(resId == 0 ? null : getContext().getString(resId));
    }
    /**
     * true makes the negative button clickable and enabled, and false turns both off so it ignores
     * taps; its visibility is not changed.
     */
    public void cancelclickable(boolean statiu){
    	if (statiu){
    		mNegativeButton.setClickable(true);
        	mNegativeButton.setEnabled(true);
    	}else{
    		mNegativeButton.setClickable(false);
        	mNegativeButton.setEnabled(false);
    	}
    }

    public void setNegativeClickListener(View.OnClickListener l) {
    	mOperationButtonContainer.setVisibility(View.VISIBLE);
    	mNegativeButton.setVisibility(View.VISIBLE);
    	mNegativeButton.setOnClickListener(new OperationButtonClickListener(l));
    }
    public void setCheckClickListener(View.OnClickListener l){
    	
    	// The checkbox still toggles itself on click; the wrapper only forwards the click to l,
    	// which may be null.
    	check.setOnClickListener(new OperationButtonClickListener(l));
    }
    
    public void setPositiveName(CharSequence name) {
    	mOperationButtonContainer.setVisibility(View.VISIBLE);
    	mPositiveButton.setVisibility(View.VISIBLE);
        // Empty text falls back to text_dialog_cancle here too.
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
        // super.dismiss runs only while showing and not when the context is a finishing Activity.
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
    		// Only forwards the click; nothing here dismisses, so a listener that should close the
    		// dialog must call dismiss itself.
    		if (listener != null) {
    			listener.onClick(v);
    		}
    	}
    }
    private Context mContext;
}
