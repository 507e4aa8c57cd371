/*
 * Lets the user pick a number of minutes for a new bus reminder and reports the choice through a
 * callback. The picker's range comes from the first and last entries of the supplied list. Confirm
 * dismisses and passes the picked value, while the close icon only dismisses.
 */
package com.galbevio.icity.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galbevio.icity.R;
import com.galbevio.icity.util.GalbevioCallBack;

import java.util.List;

public class BusComingReminderCreateDialog extends Dialog {
    ArrayAdapter<Integer> spinnerArrayAdapter;


    private final List<Integer> spnData;
    @Bind(R.id.confirm_btn)
    Button confirmBtn;
    @Bind(R.id.minute_spn)
    NumberPicker minuteSpn;
    @Bind(R.id.close_image)
    ImageView close_image;

    public BusComingReminderCreateDialog(final Context context, final GalbevioCallBack callBack, final List<Integer> spnData) {
        super(context, R.style.WinDialog);
        setContentView(R.layout.bus_coming_create_reminder);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);
        this.spnData = spnData;
        // The picker offers every integer from the first to the last element, not just the list's
        // values. For example, [5, 10, 15] offers 5 through 15 with 5 preselected. With an empty
        // list the picker keeps its layout defaults.
        if (spnData.size() > 0) {
            minuteSpn.setMinValue(spnData.get(0));
            minuteSpn.setMaxValue(spnData.get(spnData.size() - 1));
            minuteSpn.setValue(spnData.get(0));
        }
        close_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusComingReminderCreateDialog.this.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses first, then hands the picked minute count to the callback; closing
                // through close_image never invokes the callback.
                BusComingReminderCreateDialog.this.dismiss();
                callBack.callBack(minuteSpn.getValue());
            }
        });
    }
}
