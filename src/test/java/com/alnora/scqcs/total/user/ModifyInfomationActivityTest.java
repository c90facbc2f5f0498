/*
 * Follows the profile screen's avatar change against the test server. The screen opens with the
 * old avatar; the test then chooses the album, returns a picked image, and writes a small JPEG
 * where the crop intent asks for output. It confirms and waits for the screen to finish. Results
 * of the gallery and crop activities are handed back through the activity's shadow, since neither
 * activity runs. Reopening the screen must show the new image rather than the cached old one,
 * which avatarWidth tells apart by width.
 */
package com.alnora.scqcs.total.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.alnora.scqcs.AppRunner;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;

/** The profile screen's new avatar: gallery, crop, confirm, upload. */
@RunWith(RobolectricTestRunner.class)
public class ModifyInfomationActivityTest {
    private final MyApp app = MyApp.getInstance();

    /** The width of the avatar the profile shows (the app decodes it at half size), 0 while none has come. */
    private static int avatarWidth(Activity profile) {
        // Any other drawable, or none, counts as no avatar yet.
        Object shown = ((ImageView) profile.findViewById(R.id.iv_head_image)).getDrawable();
        return shown instanceof RoundedBitmapDrawable ? ((RoundedBitmapDrawable) shown).getBitmap().getWidth() : 0;
    }

    @Test
    public void aNewAvatarShowsInTheProfileInsteadOfTheCachedOne() throws Exception {
        AppRunner.server();
        AppRunner.login(new Intent(app, LoginActivity.class));

        ModifyInfomationActivity profile = (ModifyInfomationActivity) AppRunner.start(new Intent(app, ModifyInfomationActivity.class));
        AppRunner.waitFor(() -> avatarWidth(profile) > 0);   // the old avatar (320 wide), now cached
        // The old avatar is 320 wide, and at half size that gives 160.
        assertEquals(160, avatarWidth(profile));
        profile.findViewById(R.id.iv_head_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);   // from the album
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        // Returning a picked image URI makes the screen go on to request a crop, read on the next
        // line.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop activity never runs, so the test writes its output at the path named by
        // EXTRA_OUTPUT.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Menu item id 0 is the confirm action that sends the new avatar.
        shadowOf(profile).getOptionsMenu().performIdentifierAction(0, 0);   // confirm
        AppRunner.waitFor(profile::isFinishing);

        Activity again = AppRunner.start(new Intent(app, ModifyInfomationActivity.class));
        AppRunner.waitFor(() -> avatarWidth(again) > 0);
        // The 64-wide image at half size gives 32, so the new avatar is shown, not the cached
        // 320-wide one.
        assertEquals(32, avatarWidth(again));
    }
}
