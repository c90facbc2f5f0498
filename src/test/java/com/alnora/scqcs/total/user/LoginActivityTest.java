/*
 * Drives LoginActivity through a refused login and then an accepted one with the same phone
 * number. After each click the test waits on the screen itself: for the refusal, until the
 * progress dialog closes; for the success, until the activity finishes. Only the accepted login
 * leaves a user in MyApp, with the password kept as the MD5 of phone followed by password.
 */
package com.alnora.scqcs.total.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.alnora.scqcs.AppRunner;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.happytour.utils.MD5Util;

/** LoginActivity logs in with phone and password against the tour server and keeps the user. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneSavesTheUser() throws Exception {
        AppRunner.server();
        final LoginActivity login = (LoginActivity) AppRunner.start(new Intent(MyApp.getInstance(), LoginActivity.class));
        ((TextInputLayout) login.findViewById(R.id.til_mobile)).getEditText().setText("13800138000");
        TextInputLayout pwd = (TextInputLayout) login.findViewById(R.id.til_pwd);

        pwd.getEditText().setText("tour12345");
        login.findViewById(R.id.btn_login).performClick();
        // Taken right after the click, so it is the dialog this attempt shows; its closing marks
        // the end of the attempt.
        final Dialog progress = ShadowDialog.getLatestDialog();
        AppRunner.waitFor(() -> !progress.isShowing());
        // Refused: the screen stays open and no user is saved.
        assertFalse(login.isFinishing());
        assertNull(MyApp.getInstance().getUserObject());

        // tour1234, unlike the refused tour12345, is the password the server accepts for this
        // number.
        pwd.getEditText().setText("tour1234");
        login.findViewById(R.id.btn_login).performClick();
        AppRunner.waitFor(() -> login.isFinishing());
        assertEquals("Li Wei", MyApp.getInstance().getUserObject().getUser_name());
        assertEquals(MD5Util.getStringMd5("13800138000tour1234"), MyApp.getInstance().getUserObject().getPw());
    }
}
