/*
 * Shows a long toast as soon as the fragment attaches to its host; it does nothing else.
 */
package com.cocos.server;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class GameFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // After super.onAttach, getActivity returns the attached host.
        Toast.makeText(getActivity(),
                "launch game now!!!!!!",
                Toast.LENGTH_LONG).show();
    }
}
