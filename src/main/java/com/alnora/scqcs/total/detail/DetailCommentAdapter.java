/*
 * Shows at most the first three comments: five comments give three rows, two give two, and a null
 * list gives none through getDataSetCount.
 */
package com.alnora.scqcs.total.detail;

import android.app.Activity;

import com.alnora.scqcs.total.model.CommentObject;

import java.util.List;

public class DetailCommentAdapter extends CommentAdapter {

    public DetailCommentAdapter(Activity activity,List<CommentObject> commentObjects){
        super(activity,commentObjects);
    }

    @Override
    public int getItemCount() {
        int size=getDataSetCount();
        if (size>3){
            size=3;
        }
        return size;
    }
}
