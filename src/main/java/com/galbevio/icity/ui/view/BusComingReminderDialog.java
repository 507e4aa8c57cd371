/*
 * A modal dialog shows a bus arrival reminder message with one confirm button. The constructor
 * inflates the layout, binds the views, injects the notification manager, then fills in the text.
 * Pressing confirm closes the dialog and removes the matching system notification, keyed by the
 * message's hash code.
 */
package com.galbevio.icity.ui.view;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;

import javax.inject.Inject;

public class BusComingReminderDialog extends Dialog{

    @Inject
    NotificationManager notificationManager;

    @Bind(R.id.message_text)
    TextView message_text;

    @Bind(R.id.confirm_btn)
    Button confirm_text;

    public BusComingReminderDialog(Context context, final String popMessage) {
        super(context, R.style.WinDialog);
        setContentView(R.layout.bus_coming_reminder);
        ButterKnife.bind(this);
        // Supplies notificationManager; the click handler still checks it for null before using
        // it.
        BootstrapApplication.component().inject(this);
        setCanceledOnTouchOutside(false);
        message_text.setText(popMessage);

        confirm_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(notificationManager != null){
                    // The notification id is derived from the message text, so the same string
                    // always maps to the same id.
                    notificationManager.cancel(popMessage.hashCode());
                }
            }
        });
    }
}
