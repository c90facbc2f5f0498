package com.alnora.scqcs.total.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnora.scqcs.AppRunner;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.happytour.utils.MD5Util;
import com.alnora.scqcs.total.model.CommentObject;
import com.alnora.scqcs.total.model.DecodeJSONObject;

/** Login and comments against the tour server, sent and read as LoginActivity, CommentActivity and DetailActivity do. */
@RunWith(RobolectricTestRunner.class)
public class ConnectServerObjectTest {
    private static final String PHONE = "13800138000";

    @Before
    public void server() throws Exception {
        AppRunner.server();
    }

    @Test
    public void loginAcceptsTheRightPasswordHashAndRefusesAWrongOne() throws Exception {
        String device = MyApp.getInstance().getDeviceId_2();
        IOStatusObject ok = new ConnectServerObject().useMobileLogin(PHONE, MD5Util.getStringMd5(PHONE + "tour1234"), device);
        assertEquals(111, ok.getStatus());
        JSONObject user = new JSONObject(ok.getRaw());
        assertEquals(130, user.getInt("status"));
        assertEquals("Li Wei", user.getString("user_name"));
        assertEquals(86, Integer.parseInt(user.getString("country_code")));
        assertEquals(1, Integer.parseInt(user.getString("user_id")));

        IOStatusObject wrong = new ConnectServerObject().useMobileLogin(PHONE, MD5Util.getStringMd5(PHONE + "tour12345"), device);
        assertEquals(111, wrong.getStatus());
        assertEquals(131, new JSONObject(wrong.getRaw()).getInt("status"));
    }

    @Test
    public void submittedCommentIsListedFirstAndOneWithAWrongPasswordIsRefused() throws Exception {
        String pw = MD5Util.getStringMd5(PHONE + "tour1234");
        String text = "Rowed to the island & back\nat dawn " + System.nanoTime();
        IOStatusObject sent = new ConnectServerObject().comment(11, 2, 1, PHONE, pw, text);
        assertEquals(190, new JSONObject(sent.getRaw()).getInt("status"));
        IOStatusObject refused = new ConnectServerObject().comment(11, 2, 1, PHONE, MD5Util.getStringMd5(PHONE + "x"), "not kept");
        assertEquals(191, new JSONObject(refused.getRaw()).getInt("status"));

        IOStatusObject list = new ConnectServerObject().commentList(11, 2, 1);
        assertEquals(111, list.getStatus());
        List<CommentObject> comments = DecodeJSONObject.decodeCommentObject(new JSONArray(list.getRaw()));
        assertEquals(text, comments.get(0).getComment_desc());
        assertEquals("Li Wei", comments.get(0).getUser_name());
        assertEquals(PHONE, comments.get(0).getUser_phone());
        for (CommentObject c : comments) {
            assertFalse(c.getComment_desc().equals("not kept"));
        }
    }
}
