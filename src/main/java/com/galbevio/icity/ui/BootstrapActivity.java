/*
 * Base activity that receives an event bus and the backend service by injection during onCreate.
 * It re-binds annotated views every time a content view is set. It also shows or hides the soft
 * keyboard, and registers the device with the backend on a background task.
 */
package com.galbevio.icity.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.BuildConfig;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.GalbevioEncrypt;
import com.galbevio.icity.entity.ResponseBody;
import com.galbevio.icity.util.GalbevioUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import butterknife.ButterKnife;
import timber.log.Timber;

/**
 * Base activity for the app: injects itself when created and binds its views with ButterKnife
 * whenever the content view is set.
 */
public class BootstrapActivity extends AppCompatActivity {

    @Inject
    protected Bus eventBus;
    @Inject
    protected BootstrapService bootstrapService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so subclass code placed after its own super.onCreate
        // call already sees eventBus and bootstrapService set.
        BootstrapApplication.component().inject(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Binding has to follow super.setContentView, since the views to look up exist only once
        // the layout is inflated.
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.bind(this);
    }

    public void showSoftKeyboard(View view) {
        // Focus is requested first because the input method opens for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's window token is used so the keyboard can
            // still be hidden.
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Registers this device with the backend in the background.
     *
     * @param phoneStatus state of the app sent with the identification
     * @param phone       phone number, or null when it is not known
     */
    protected void handleRegisterDevice(GalbevioEncrypt.PhoneStatus phoneStatus, String phone) {
        // The identification is built on the calling thread before the task starts, and a null
        // phone is replaced by a fixed string. The flag passed is always NoPhone, whatever phone
        // holds.
        final String identification = GalbevioEncrypt.getInstance().encrypt(GalbevioEncrypt.EncryptOrder.Sequence,
                GalbevioUtils.getDeviceToken(), GalbevioEncrypt.Numberflag.NoPhone, phoneStatus,
                phone == null ? "00000000000" : phone);
        // Copied to a final local so the anonymous task can capture it.
        final BootstrapService service = bootstrapService;
        SafeAsyncTask<ResponseBody> task = new SafeAsyncTask<ResponseBody>() {
            @Override
            public ResponseBody call() throws Exception {
                // Runs in the background, sending the device model and the app's version name with
                // the identification.
                return service.registerDevice(identification, Build.MODEL, BuildConfig.VERSION_NAME);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Failures are only logged here; nothing retries and the caller is not told.
                Timber.e("register device failed: " + e.getMessage());
            }
        };
        task.execute();
    }
}
