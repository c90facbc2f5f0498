/*
 * Callback that receives the position of an item whose delete was pressed.
 */
package com.alnora.scqcs.total.user;

interface OnDeletePressed {
    void onDeletePressed(int pos);
}
