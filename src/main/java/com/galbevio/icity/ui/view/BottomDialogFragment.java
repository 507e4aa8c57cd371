/*
 * Inflates the dialog's content from fragment_activity_dialog and ties its close image to
 * dismiss(), so closing goes through the DialogFragment's own dismissal.
 */
package com.galbevio.icity.ui.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbevio.icity.R;

/**
 * The dialog RouteActivity's demo button shows, with the fragment_activity_dialog layout; its
 * close image dismisses it.
 */
public class BottomDialogFragment extends DialogFragment {

    /**
     * Kept public and empty because the framework recreates fragments through the no-argument
     * constructor; any arguments must travel in a Bundle.
     */
    public BottomDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // passing the container still applies the layout root's layout parameters.
        View view = inflater.inflate(R.layout.fragment_activity_dialog, container, false);
        view.findViewById(R.id.imageView_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
