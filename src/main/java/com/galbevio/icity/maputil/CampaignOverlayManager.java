/*
 * Shows campaign events as markers on a Baidu map. Tapping a marker shows an info window with the
 * event's title and subtitle. Tapping that window opens a dialog of the event's buttons, and
 * choosing one whose outlet is a URL opens it in WebviewActivity. drawOverlays(List) stores the
 * events in mCampaigns and hands off to the base draw, which calls getOverlayOptions to turn each
 * event into a marker that carries the event in its extra info. onCampaignMarkerClick takes an
 * index into the base mOverlayList, so it must follow a draw.
 */
package com.galbevio.icity.maputil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.EventAnnotation;
import com.galbevio.icity.entity.EventButton;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.WebviewActivity;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CampaignOverlayManager extends NinjaOverlayManager{

    /**
     * Title and subtitle views inside mPopupLayout, looked up once when the popup is first
     * inflated and reused for every later click.
     */
    private TextView mPopupTitleText;
    private TextView mPopupSubTitleText;

    /**
     * Bundle key under which each marker's extra info carries its EventAnnotation;
     * getOverlayOptions writes it and onCampaignMarkerClick reads it.
     */
    public static final String EXTRA_INFO_TAG = "EXTRA_INFO_TAG";
    /**
     * Events from the latest setData call, read by getOverlayOptions when the base class draws.
     */
    private List<EventAnnotation> mCampaigns = new ArrayList<>();

    private WeakReference<Bitmap> busCache;
    int blueColor = BootstrapApplication.getInstance().getResources().getColor(R.color.parking_blue);


    /**
     * The host is passed up as a MapActivity, so HomePageActivity must be one; the base class
     * keeps the map and the host.
     */
    public CampaignOverlayManager(MapView mapView, HomePageActivity hostActivity) {
        super(mapView, hostActivity);
    }

    /**
     * The index is a position in mOverlayList, which the base draw fills in option order, as
     * getIndexOfMarker returns it. An overlay whose extra info holds no EventAnnotation shows no
     * window.
     */
    public boolean onCampaignMarkerClick(int index) {
        if (mCampaigns == null){
            return true;
        }
        boolean handled = false;
        Overlay overlay = mOverlayList.get(index);
        Serializable extraInfoTag = overlay.getExtraInfo().getSerializable(EXTRA_INFO_TAG);
        if (extraInfoTag instanceof EventAnnotation){
            EventAnnotation campaign = (EventAnnotation) extraInfoTag;

            // The popup is built once and reused. Its listener reads the campaign from the view
            // tag rather than capturing this one, so it acts on whichever marker was tapped last.
            if (mPopupLayout == null) {
                mPopupLayout = LayoutInflater.from(mHostActivity).inflate(R.layout.popup_window_in_map_subtitle, null);
                mPopupTitleText = (TextView) mPopupLayout.findViewById(R.id.title_text);
                mPopupSubTitleText = (TextView) mPopupLayout.findViewById(R.id.subtitle_text);

                mHostActivity.registerForContextMenu(mPopupLayout);
                mPopupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a HomePageActivity host gets the button dialog; in any other host a
                        // tap on the popup does nothing.
                        if ( v.getTag() instanceof EventAnnotation && (mHostActivity instanceof HomePageActivity) ){
                            EventAnnotation campaign = (EventAnnotation) v.getTag();
                            buildAnnotationDialogAndShow(campaign);

                        }
                    }
                });
            }

            // The tag must be reset on every click so the shared listener above sees the current
            // campaign.
            mPopupLayout.setTag(campaign);
            mPopupTitleText.setText(campaign.getTitle());
            mPopupSubTitleText.setText(campaign.getSubtitle());

            // pop window w/ campaign info
            LatLng ll = new LatLng(campaign.getLocation().get(0),campaign.getLocation().get(1));
            // The location list holds latitude then longitude; deltaY is the window's vertical
            // pixel offset from that point.
            int deltaY = -31;
            InfoWindow mInfoWindow = new InfoWindow(mPopupLayout, ll, deltaY);
            mBaiduMap.showInfoWindow(mInfoWindow);
        }
        return handled;
    }

    /**
     * Builds a list dialog whose items are the button names in list order, so the tapped position
     * also picks the EventButton. Returns without a dialog for a null campaign or when
     * GalbevioUtils.isEmpty reports no buttons.
     */
    private void buildAnnotationDialogAndShow(EventAnnotation campaign) {
        if (campaign == null || GalbevioUtils.isEmpty(campaign.getButtons()) ){
            return;
        }
        final List<EventButton> eventButtons = campaign.getButtons();

        AlertDialog.Builder builder = new AlertDialog.Builder(mHostActivity,R.style.CampaignDialog);
        int len = campaign.getButtons().size();
        // One name per EventButton; for example, three buttons give items 0 to 2.
        String[] buttons = new String[len];
        for (int i = 0; i < campaign.getButtons().size(); i++) {
            EventButton eventButton = campaign.getButtons().get(i);
            buttons[i] = eventButton.getName();
        }
        builder.setTitle(campaign.getTitle())
                .setItems(buttons, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            // which is the tapped item's position, valid in eventButtons because
                            // the names were copied in the same order.
                            EventButton eventButton = eventButtons.get(which);
                            String outlet = eventButton.getOutlet();
                            // Only an outlet that ValidationUtils.isUrl accepts acts: the dialog
                            // closes, the URL is toasted, and WebviewActivity starts with it under
                            // URL_FLAG. Any exception is printed and swallowed so a bad button
                            // cannot crash the click.
                            if (ValidationUtils.isUrl(outlet)){
                                dialog.dismiss();
                                Toaster.showShort(mHostActivity,outlet);

                                Intent i = new Intent(mHostActivity, WebviewActivity.class);
                                i.putExtra("URL_FLAG", outlet);
                                mHostActivity.startActivity(i);

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Replaces the stored events without drawing; getOverlayOptions reads them on the next base
     * draw.
     */
    public void setData(List<EventAnnotation> stations) {
        this.mCampaigns.clear();
        this.mCampaigns.addAll(stations);
    }

    /**
     * The no-argument draw does nothing here, so events must come through drawOverlays(List).
     */
    @Override
    @Deprecated
    public void drawOverlays() {

    }

    /**
     * Stores the events first, because the base draw clears old markers and then asks
     * getOverlayOptions for the new ones.
     */
    public void drawOverlays(List<EventAnnotation> campaigns) {
        setData(campaigns);
        super.drawOverlays();
    }

    @Override
    @Deprecated
    public BitmapDescriptor buildBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.icon_mankong);
    }

    @Override
    @Deprecated
    protected List<OverlayOptions> getOverlayOptions() {
        // One marker option per event, in list order. An event whose location is null or not
        // exactly two values is skipped, so mOverlayList can be shorter than mCampaigns and its
        // indexes need not match the event list.
        List<OverlayOptions> options = new ArrayList<>();
        for (EventAnnotation event : mCampaigns) {
            Bundle extra = new Bundle();
            extra.putSerializable(EXTRA_INFO_TAG, event);

            List<Double> location = event.getLocation();
            if (location != null && location.size() == 2) {
                options.add(getOverlayOption(new LatLng(location.get(0), location.get(1)),
                        buildBitmapDescriptor(), extra));
            }
        }

        return options;
    }

    /**
     * The base clear removes the markers and hides the info window; forgetting the events means a
     * later base draw adds none.
     */
    @Override
    public void clear() {
        super.clear();
        mCampaigns.clear();
    }
}
