/*
 * Base class for the register and forgot-password screens. initViews builds the shared form and
 * wires the toolbar back arrow, the input limits, the focus listeners, both buttons and the
 * progress dialog. A click on the get-code button goes to getCode and any other click goes to
 * submit; subclasses implement both. getPhone is the shared phone check both of them call first.
 * Subclasses must call initViews in onCreate before any field here is used.
 */
package com.alnora.scqcs.total.user;

import android.app.ProgressDialog;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;

import com.alnora.scqcs.R;
import com.alnora.scqcs.total.MyActivity;

/**
 * RegisterActivity 与 ForgetPwdActivity 共用的界面: 手机号, 验证码与取验证码按钮, 密码, 提交按钮。
 */
abstract class PhoneCodeActivity extends MyActivity implements View.OnClickListener, View.OnFocusChangeListener {
    CardView cardView;
    TextInputLayout til_mobile, til_code, til_pwd;
    Button btn_get_code;
    ProgressDialog progressDialog;

    /**
     * layoutId must contain toolbar, cardView, til_mobile, til_code, til_pwd, btn_get_code and the
     * submitId view. Each lookup is cast and used without a null check.
     */
    void initViews(int layoutId, int titleId, int submitId) {
        setContentView(layoutId);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(titleId));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        cardView = (CardView) findViewById(R.id.cardView);
        til_mobile = (TextInputLayout) findViewById(R.id.til_mobile);
        til_code = (TextInputLayout) findViewById(R.id.til_code);
        til_pwd = (TextInputLayout) findViewById(R.id.til_pwd);
        // The phone field accepts at most 11 characters and getPhone requires at least 11, so only
        // exactly 11 characters pass.
        til_mobile.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegisterActivity.min_mobile_lengh)});
        til_pwd.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(RegisterActivity.max_pwd_length)});
        til_mobile.getEditText().setOnFocusChangeListener(this);
        til_code.getEditText().setOnFocusChangeListener(this);
        til_pwd.getEditText().setOnFocusChangeListener(this);
        btn_get_code = (Button) findViewById(R.id.btn_get_code);
        btn_get_code.setOnClickListener(this);
        findViewById(submitId).setOnClickListener(this);
        progressDialog = getProgressBar(getString(R.string.txt_wait));
    }

    /**
     * Only two views are registered with this listener, so any view that isn't btn_get_code is the
     * submit button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_get_code) {
            getCode();
        } else {
            submit();
        }
    }

    abstract void getCode();

    abstract void submit();

    /**
     * Any focus change on any of the three fields, gained or lost, clears all three errors. The
     * validation code calls requestFocus before setError, so this clear runs first and the new
     * message stays visible.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        til_mobile.setError(null);
        til_code.setError(null);
        til_pwd.setError(null);
    }

    /**
     * Returns the trimmed phone, or null after showing an error when it has fewer than 11
     * characters. Length is the only check made.
     */
    String getPhone() {
        String phone = til_mobile.getEditText().getText().toString().trim();
        if (phone.length() < RegisterActivity.min_mobile_lengh) {
            til_mobile.getEditText().requestFocus();
            til_mobile.setError(getString(R.string.press_valid_phone));
            return null;
        }
        return phone;
    }
}
