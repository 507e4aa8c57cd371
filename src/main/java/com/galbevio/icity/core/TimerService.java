/*
 * A started service whose event bus and notification manager are set by
 * TimerService_MembersInjector; onBind returns null, so clients cannot bind to it.
 */
package com.galbevio.icity.core;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.squareup.otto.Bus;

import javax.inject.Inject;

public class TimerService extends Service {

    @Inject protected Bus eventBus;
    @Inject NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
