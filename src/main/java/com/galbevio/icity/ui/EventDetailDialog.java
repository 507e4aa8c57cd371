/*
 * Shows the full details of one event in a dialog styled with WinDialog. onCreate sets the layout,
 * makes a tap on the root content view dismiss the dialog and calls bindUi. bindUi fills the title
 * and subtitle through EventCenterActivity.parseEventTitle, shows the dates and starts a
 * background image load. It then appends one TextView per content entry; entries whose URL passes
 * validation get link styling and open WebviewActivity with the URL as the URL_FLAG extra.
 */
package com.galbevio.icity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevio.icity.R;
import com.galbevio.icity.entity.EventDetail;
import com.galbevio.icity.util.FileUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import timber.log.Timber;

public class EventDetailDialog extends AlertDialog {

    private final Activity mActivity;
    private final EventDetail eventDetail;

    protected EventDetailDialog(final Activity context, EventDetail eventDetail) {
        super(context, R.style.WinDialog);
        this.mActivity = context;
        this.eventDetail = eventDetail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_detail_content_dialog);
        // A tap anywhere on the root content view closes the dialog; setCanceledOnTouchOutside in
        // EventCenterActivity covers taps outside it.
        findViewById(R.id.event_detail_content_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDetailDialog.this.dismiss();
            }
        });
        bindUi();
    }

    private void bindUi() {
        ImageView titleImage = (ImageView) findViewById(R.id.event_detail_image_view);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        TextView subtitleText = (TextView) findViewById(R.id.subtitle_text);
        TextView start_time_text = (TextView) findViewById(R.id.start_time_text);
        TextView end_time_text = (TextView) findViewById(R.id.end_time_text);

        EventCenterActivity.parseEventTitle(eventDetail.getTitle(), titleText);
        EventCenterActivity.parseEventTitle(eventDetail.getSubTitle(), subtitleText);
        loadImage(titleImage, eventDetail);
        String start_time = eventDetail.getStart_time();
        // Only the part before the first space is shown, so a value holding a date and a time
        // shows just the date; a null value empties the text.
        if (start_time == null) {
            start_time_text.setText("");
        } else if (start_time.contains(" ")){
            start_time_text.setText(start_time.split(" ")[0]);
        }
        String end_time = eventDetail.getEnd_time();
        if (end_time == null) {
            end_time_text.setText("");
        } else if (end_time.contains(" ")){
            end_time_text.setText(end_time.split(" ")[0]);
        }
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.event_detail_content_layout);

        // Content views are added in the order of the content list, each full width, wrapped to
        // its text and coloured black; an empty or null list adds nothing.
        if (!GalbevioUtils.isEmpty(eventDetail.getContent())) {
            for (EventDetail.EventContent eventContent: eventDetail.getContent()) {
                TextView tv = new TextView(contentLayout.getContext());
                tv.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tv.setTextColor(Color.BLACK);
                parseEventContent(eventContent, tv);
                contentLayout.addView(tv);
                if (ValidationUtils.isUrl(eventContent.getUrl())) {
                    // The span wraps the text that parseEventContent has just set, so it must come
                    // after that call. The span gives the link look, while the URL itself is
                    // stored in the tag and opened by the click listener.
                    CharSequence text = tv.getText();
                    SpannableString spannableString = new SpannableString(text);
                    spannableString.setSpan(new URLSpan(""), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv.setText(spannableString, TextView.BufferType.SPANNABLE);
                    tv.setTag(eventContent.getUrl());
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag is checked again at click time, so only a String that is
                            // still a valid URL starts WebviewActivity.
                            if (v.getTag() instanceof String) {
                                String outlet = (String) v.getTag();
                                if (ValidationUtils.isUrl(outlet)) {
                                    Intent i = new Intent(EventDetailDialog.this.getContext(), WebviewActivity.class);
                                    i.putExtra("URL_FLAG", outlet);
                                    EventDetailDialog.this.getContext().startActivity(i);
                                }
                            }
                        }
                    });
                }

            }
        }
    }

    /**
     * Null content leaves the view untouched. Bold is applied only when the bold field is exactly
     * true. Gravity changes only for the exact form values centre, left or right, and any other
     * value keeps the view's current gravity.
     */
    public static void parseEventContent(EventDetail.EventContent eventContent, TextView contentText) {
        if (eventContent != null) {
            String bold = eventContent.getBold();
            if ("true".equals(bold)) {
                contentText.setTypeface(null, Typeface.BOLD);
            } else {
                contentText.setTypeface(null, Typeface.NORMAL);
            }
            if (!GalbevioUtils.isEmpty(eventContent.getText())) {
                contentText.setText(eventContent.getText());
            } else {
                contentText.setText("");
            }
            if ("centre".equals(eventContent.getForm())) {
                contentText.setGravity(Gravity.CENTER);
            } else if ("left".equals(eventContent.getForm())) {
                contentText.setGravity(Gravity.LEFT);
            } else if ("right".equals(eventContent.getForm())) {
                contentText.setGravity(Gravity.RIGHT);
            }
        }
    }

    private void loadImage(final ImageView imageView, final EventDetail eventDetail) {
        SafeAsyncTask task = new SafeAsyncTask() {
            @Override
            public Object call() throws Exception {
                String savedPath = null;
                // Unlike the list version, there is no position check, since this image view
                // belongs to the dialog alone. A missing view or a value that is not a URL gives a
                // null result.
                if (imageView != null && ValidationUtils.isUrl(eventDetail.getImage())) {
                    String imageUrl = GalbevioUtils.imageUrlBuild2x3x(eventDetail.getImage());
                    Timber.d("eventDetail.getImage() : " + imageUrl);
                    if (imageUrl != null)
                        savedPath = FileUtils.saveImageFile(imageUrl);
                }
                return savedPath;
            }

            @Override
            protected void onSuccess(Object result) throws Exception {
                super.onSuccess(result);
                if (imageView == null)
                    return;
                // A null or non-String result clears the image before the view is made visible.
                if (result instanceof String) {
                    String filepath = (String) result;
                    imageView.setImageDrawable(new BitmapDrawable(filepath));
                } else {
                    imageView.setImageDrawable(null);
                }
                ViewUtils.setInvisible(imageView, false);
            }
        };
        task.execute();
    }
}
