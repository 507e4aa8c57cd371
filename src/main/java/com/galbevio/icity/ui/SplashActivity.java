/*
 * Shows a splash image for about 1.8 seconds, or until skip is pressed, then opens
 * HomePageActivity once location permission is found granted or its request is answered. A
 * background task waits 800 ms, swaps in a stored launch image if one is set and decodes, and
 * waits another 1000 ms. It then moves to the permission step on the UI thread. The skip button
 * and the end of the task share alreadyJumped.
 */
package com.galbevio.icity.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;

import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.File;

public class SplashActivity extends BootstrapActivity {
    @Bind(R.id.splash_image) ImageView splashImage;
    @Bind(R.id.skip_button) View skip_button;
    /**
     * Kept so the skip button can cancel it while it runs.
     */
    SafeAsyncTask task;
    /**
     * Set on the UI thread by skip, before the task is cancelled, or by the task's end, whichever
     * comes first, so the other does not open the home page a second time.
     */
    private boolean alreadyJumped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_activity);
        skip_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alreadyJumped) return;
                alreadyJumped = true;
                // If the cancel interrupts a sleep, the task's finally block still posts its
                // Runnable, but the flag set just above makes that post do nothing.
                if(task != null && task.isRunning()){
                    task.cancel(true);
                }
                jumpToHomePage();
            }
        });

        task = new SafeAsyncTask() {

            @Override
            public Object call() throws Exception {

                try {
                    // First wait, before looking for the stored image.
                    Thread.sleep(800);

                    final String launchImagePath = GalbevioSettings.getLaunchImage();
                    // Each check falls through quietly. No stored path, no file at that path, or a
                    // file BitmapFactory cannot decode (null) all leave the default splash image.
                    if (!GalbevioUtils.isEmpty(launchImagePath)) {
                        File imageFile = new File(launchImagePath);
                        if (imageFile.exists()) {
                            final Bitmap bmp = BitmapFactory.decodeFile(launchImagePath);
                            if (bmp != null) {
                                // The view is changed only on the UI thread, because this code
                                // runs on the task's thread.
                                SplashActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        splashImage.setImageBitmap(bmp);
                                    }
                                });
                            }
                        }
                    }
                    // The stored image, if one was shown, stays up during this second wait.
                    Thread.sleep(1000);

                } catch (InterruptedException e) {
                    // An interrupt ends the waits early, and finally still runs.
                    e.printStackTrace();
                } finally {
                    // go on to the home page unless the user already skipped
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!alreadyJumped) {
                                alreadyJumped = true;
                                grantLocationPermission();
                            }
                        }
                    });
                }
                // The task's result is not used.
                return null;
            }
        };

        //Execute our AsyncTask
        task.execute();

    }

    /**
     * It is called from the click handler, which already runs on the UI thread, so runOnUiThread
     * runs the Runnable at once.
     */
    private void jumpToHomePage(){
        // The home page opens once location is granted or refused (grantLocationPermission).
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                grantLocationPermission();
            }
        });
    }

    /**
     * onRequestPermissionsResult checks this code to pick out the location request.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 10;

    /**
     * If permission is already granted, it opens the home page with FLAG_ACTIVITY_CLEAR_TOP and
     * finishes the splash. Otherwise it asks for ACCESS_FINE_LOCATION, and the home page opens
     * later from onRequestPermissionsResult.
     */
    private void grantLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, HomePageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        // In the rationale branch a toast tells why before the request. The app name is
        // formatted into the message.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)){
            String popmsg = getResources().getString(R.string.request_for_location_message);
            String appname = getResources().getString(R.string.app_name);
            Toaster.showShort(this,String.format(popmsg,appname));
        }
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                MY_PERMISSIONS_REQUEST_LOCATION);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Toasts the first result code (0 for granted, -1 for denied), or nothing after it when
        // the array is empty.
        Toaster.showShort(this, "onRequestPermissionsResult " + (grantResults.length > 0 ? grantResults[0] : ""));
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                // The home page opens whether permission was granted, denied or the request was
                // cancelled, so the splash never stays open waiting.
                Intent intent = new Intent(this, HomePageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
            default:
                // Other request codes get the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private boolean isFirstRun() {
        return false;
    }
}
