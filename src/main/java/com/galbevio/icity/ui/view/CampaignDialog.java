/*
 * A campaign popup shows a supplied bitmap and a close icon. Tapping the image opens the
 * campaign's outlet address in WebviewActivity, but only when that address is not empty. The view
 * fields are assigned by direct findViewById lookups in the constructor, not by a binding call.
 * Unlike the reminder dialog, this one also closes when the user touches outside it.
 */
package com.galbevio.icity.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;

import com.galbevio.icity.R;
import com.galbevio.icity.entity.EventBell;
import com.galbevio.icity.ui.WebviewActivity;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

public class CampaignDialog extends Dialog {

    public static final String DIALOG_IMAGE_RESOURCE_ID = "DIALOG_IMAGE_RESOURCE_ID";

    @Bind(R.id.dialog_image)
    ImageView dialogImage;
    @Bind(R.id.dialog_content)
    ViewGroup dialogContent;

    private final EventBell campaign;

    public CampaignDialog(Context context, EventBell campaign, Bitmap bmp) {
        super(context, R.style.WinDialog);
        this.campaign = campaign;
        setContentView(R.layout.fragment_activity_dialog);
        // These lookups only work after setContentView on the line above has inflated the layout.
        dialogImage = (ImageView)findViewById(R.id.dialog_image);
        dialogContent = (ViewGroup)findViewById(R.id.dialog_content);
        dialogImage.setImageBitmap(bmp);

        dialogImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the outlet is null or empty, the tap does nothing and the dialog stays
                // open.
                if(!GalbevioUtils.isEmpty(campaign.getOutlet())) {
                    Intent i = new Intent(getContext(), WebviewActivity.class);
                    // WebviewActivity receives the address under the extra key "URL_FLAG".
                    i.putExtra("URL_FLAG", campaign.getOutlet());
                    getContext().startActivity(i);
                }
            }
        });

        View close = findViewById(R.id.imageView_close);
        // ViewUtils enlarges the close icon's touch rectangle by the four given amounts, so taps
        // just beyond the icon still count.
        ViewUtils.increaseHitRectBy(3,0,0,3, close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Adds no behaviour and passes every touch event to Dialog's default handling.
        return super.onTouchEvent(event);
    }
}
