/*
 * Click callback taking an int mode and any number of extra parameters.
 */
package com.alnora.scqcs.total.model;

public interface OnRecyclerOnClickListener {
    public void onRecyclerOnClick(final int mode, Object... params);
}
