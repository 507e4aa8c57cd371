/*
 * Shows a bus-arriving reminder message under a fixed title. The confirm button closes the dialog
 * and cancels the system notification whose id is the message's hashCode. So the code that posted
 * the notification must have used that id, built from identical message text.
 */
package com.galbevio.icity.ui;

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

public class BusArrivingReminderDialog extends Dialog {
    @Bind(R.id.popup_title_text)
    TextView popupTitleText;

    @Bind(R.id.message_text)
    TextView message_text;

    @Bind(R.id.confirm_btn)
    Button confirm_text;
    @Inject
    NotificationManager notificationManager;

    public BusArrivingReminderDialog(Context context, String popMessage) {
        super(context, R.style.WinDialog);
        setContentView(R.layout.bus_coming_reminder);
        ButterKnife.bind(this);
        // Binding comes first so the views exist for the setText calls below. Injection must
        // happen before any confirm click, which uses notificationManager.
        BootstrapApplication.component().inject(this);
        popupTitleText.setText(R.string.bus_arriving_reminder);
        // Touches outside do not close the dialog, but the back key can still cancel it.
        setCanceledOnTouchOutside(false);
        message_text.setText(popMessage);
        confirm_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusArrivingReminderDialog.this.dismiss();
                notificationManager.cancel(popMessage.hashCode());
            }
        });

    }
}
