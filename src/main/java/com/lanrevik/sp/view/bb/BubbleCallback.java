/*
 * Exposes a host's four padding values, read one side at a time and set together.
 */
package com.lanrevik.sp.view.bb;

interface BubbleCallback {

    int getSuperPaddingTop();

    int getSuperPaddingBottom();

    int getSuperPaddingLeft();

    int getSuperPaddingRight();

    void setSuperPadding(int left, int top, int right, int bottom);
}
