/*
 * Friends tree adapter that adds nothing of its own; it only passes the context to
 * FriendsTreeAdapter.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;

public class BasicFriendsTreeAdapter extends FriendsTreeAdapter {

    public BasicFriendsTreeAdapter(Context context) {
        super(context);
    }
}
