/*
 * Exercises CommentActivity's send flow against the test server. With a user saved, typing in the
 * edit box and pressing send must put the new comment at the top of the list, and it must still be
 * there when the screen is opened afresh. open() starts the screen for scene 11 as type 2 and
 * waits until its adapter holds at least one comment. first() binds row 0 itself, so it reads the
 * text whether or not that row is laid out.
 */
package com.alnora.scqcs.total.detail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnora.scqcs.AppRunner;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.happytour.utils.MD5Util;
import com.alnora.scqcs.total.model.SceneObject;
import com.alnora.scqcs.total.model.UserObject;

/** A logged-in user writes a comment on a scene in CommentActivity; the list, opened again, shows it first. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    private static CommentActivity open() throws InterruptedException {
        Intent intent = new Intent(MyApp.getInstance(), CommentActivity.class)
                .putExtra("object", new SceneObject("West Lake", 1, 11, 0, 0, 0, 0)).putExtra("type", 2);
        final CommentActivity comments = (CommentActivity) AppRunner.start(intent);
        // This wait relies on scene 11 already having comments to list.
        AppRunner.waitFor(() -> list(comments).getAdapter().getItemCount() > 0);
        return comments;
    }

    private static RecyclerView list(CommentActivity comments) {
        return (RecyclerView) comments.findViewById(R.id.recyclerView);
    }

    /** The text of the first row, as the list's own adapter binds it. */
    private static String first(CommentActivity comments) {
        RecyclerView.Adapter adapter = list(comments).getAdapter();
        // Creating and binding a holder directly avoids depending on which rows the RecyclerView
        // has laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(comments), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return ((TextView) holder.itemView.findViewById(R.id.tv_desc)).getText().toString();
    }

    @Test
    public void aSentCommentIsListedFirst() throws Exception {
        AppRunner.server();
        // The stored password is the MD5 of the phone number followed by the password, the same
        // form the login test expects login to save.
        MyApp.getInstance().saveUserObject(new UserObject("Li Wei", "", "", 86, "13800138000", "", 1,
                MD5Util.getStringMd5("13800138000tour1234")));
        // nanoTime makes the text unique, so an older identical comment can't satisfy the check.
        String text = "Rowed to the island and back at dawn " + System.nanoTime();
        final CommentActivity comments = open();
        ((EditText) comments.findViewById(R.id.et_edit)).setText(text);
        comments.findViewById(R.id.btn_send).performClick();
        // More than one item means the new comment has joined the ones open() waited for.
        AppRunner.waitFor(() -> list(comments).getAdapter().getItemCount() > 1);
        assertEquals(text, first(comments));

        // A second, freshly opened screen must also list it first, so the comment outlives the
        // adapter that added it.
        assertEquals(text, first(open()));
    }
}
