/*
 * Stand-in for the Baidu location SDK (a device service, not served by any registry): hands on to
 * Android's own LocationManager with the provider the option asks for (GPS when setOpenGps(true)),
 * and delivers each fix to the registered listeners on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager manager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                // Each fix carries the raw coordinates of Android's location service, whatever
                // setCoorType asked for, unlike the Baidu SDK, which converts fixes to the
                // requested coordinate type.
                listener.onReceiveLocation(new BDLocation(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        if (option.scanSpan > 0) {
            manager.requestLocationUpdates(provider(), option.scanSpan, 0, androidListener, Looper.getMainLooper());
        } else {
            requestLocation();
        }
    }

    public void requestLocation() {
        manager.requestSingleUpdate(provider(), androidListener, Looper.getMainLooper());
    }

    public void stop() {
        started = false;
        manager.removeUpdates(androidListener);
    }

    private String provider() {
        return option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }
}
