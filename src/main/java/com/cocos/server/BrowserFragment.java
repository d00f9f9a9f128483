/*
 * Hosts the browser view in a fragment, running Browser.preInit before inflating it, then storing
 * the view in shared Globals state for the web controller. The host activity is told at attach and
 * again once the view exists, and must implement Globals.IFragmentAttachListener.
 */
package com.cocos.server;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elsavel.R;

public class BrowserFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation, so it finishes before the layout's browser view is built.
        Browser.preInit();
        // Passing false leaves adding the view to the container to the fragment manager.
        return inflater.inflate(R.layout.browser, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Shared static state, replaced each time the view is recreated.
        Globals.browser = view.findViewById(R.id.browser_view);
        Globals.webController.setBrowser(Globals.browser);
        try {
            ((Globals.IFragmentAttachListener) getActivity()).onViewCreated(Globals.FRAGMENTS.BROWSER);
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement Globals.IFragmentAttachListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fires before any view exists; the later onViewCreated call tells the host when the
        // browser is ready.
        try {
            ((Globals.IFragmentAttachListener) context).onFragmentAttached(Globals.FRAGMENTS.BROWSER);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement Globals.IFragmentAttachListener");
        }
    }
}
