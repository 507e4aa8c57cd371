/*
 * Builds the User-Agent text once from the package name and version, the OS release, the device
 * model, the default locale and the network operator. Every later call returns that cached string,
 * so changes to the locale or operator after the first call do not show.
 */
package com.galbevio.icity.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Builds the User-Agent of the app, e.g. "com.galbevio.icity/1.2.1 (Android 9; Pixel; zh_CN; carrier)".
 */
public class UserAgentProvider {

    private final ApplicationInfo appInfo;
    private final PackageInfo info;
    private final TelephonyManager telephonyManager;
    private final ClassLoader classLoader;

    private String userAgent;

    public UserAgentProvider(ApplicationInfo appInfo, PackageInfo info, TelephonyManager telephonyManager, ClassLoader classLoader) {
        this.appInfo = appInfo;
        this.info = info;
        this.telephonyManager = telephonyManager;
        this.classLoader = classLoader;
    }

    public String get() {
        if (userAgent == null) {
            // A missing TelephonyManager or a null operator name leaves the last slot empty
            // instead of holding the text null.
            String carrier = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
            // Each character outside printable ASCII becomes '?'; for example, a carrier name of
            // four Chinese characters ends up as ????.
            userAgent = String.format("%s/%s (Android %s; %s; %s; %s)", appInfo.packageName, info.versionName,
                    Build.VERSION.RELEASE, Build.MODEL, Locale.getDefault(), carrier == null ? "" : carrier)
                    // header values must stay ASCII
                    .replaceAll("[^\\x20-\\x7e]", "?");
        }
        return userAgent;
    }
}
