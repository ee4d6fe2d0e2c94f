/*
 * Base fragment that gives subclasses the hosting MainActivity (by cast) and a resource-string
 * lookup.
 */
package com.lanrevik.sp.ui;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    public MainActivity getMainAc() {
        return (MainActivity) getActivity();
    }

    public String getRString(int id) {
        return getResources().getString(id);
    }


}
