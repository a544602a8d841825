// Stand-in for AMap's location client: hands on to Android's LocationManager (last known fix, then updates).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Battery_Saving takes fixes from the network provider. startLocation reports the provider's last
 * known fix at once if there is one, then each update (every interval ms; only one with
 * onceLocation) until stopLocation. Callbacks run on the main thread. With needAddress the
 * address parts come from Android's Geocoder, when the device has one.
 */
public class AMapLocationClient {
    private static final int ERROR_PERMISSION = 12;
    private static final int ERROR_NO_PROVIDER = 13;
    private static final int ERROR_MOCK = 15;

    private final Context context;
    private final LocationManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    /** Bumped by every start and stop, so results of an earlier run are dropped. */
    private int run;
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location, LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 5);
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

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        started = true;
        String provider = LocationManager.NETWORK_PROVIDER;
        try {
            if (!manager.isProviderEnabled(provider)) {
                fail(provider, ERROR_NO_PROVIDER, "location provider " + provider + " is off");
                return;
            }
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                deliver(last, 4);
                if (option.onceLocation) {
                    return;
                }
            }
            if (option.onceLocation) {
                manager.requestSingleUpdate(provider, updates, Looper.getMainLooper());
            } else {
                manager.requestLocationUpdates(provider, option.interval, 0f, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            fail(provider, ERROR_PERMISSION, "no location permission: " + e.getMessage());
        }
    }

    public void stopLocation() {
        run++;
        if (started) {
            started = false;
            manager.removeUpdates(updates);
        }
    }

    private void fail(String provider, int code, String info) {
        post(new AMapLocation(provider, code, info), run);
    }

    private void deliver(Location fix, int type) {
        final int thisRun = run;
        if (!option.mockEnable && fix.isFromMockProvider()) {
            fail(fix.getProvider(), ERROR_MOCK, "mock location refused");
            return;
        }
        final AMapLocation location = new AMapLocation(fix);
        location.locationType = type;
        // Address parts stay null when needAddress is off or the device has no Geocoder, unlike
        // AMap's own SDK, which gets addresses from its own location service rather than from
        // Android's Geocoder.
        if (!option.needAddress || !Geocoder.isPresent()) {
            post(location, thisRun);
            return;
        }
        // The Geocoder blocks, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> found = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address a = found.get(0);
                        location.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                        location.country = a.getCountryName();
                        location.province = a.getAdminArea();
                        location.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
                        location.district = a.getSubLocality();
                        location.street = a.getThoroughfare();
                        location.streetNum = a.getSubThoroughfare();
                    }
                } catch (Exception e) {
                    location.errorInfo = "success, no address: " + e.getMessage();
                }
                post(location, thisRun);
            }
        }, "AMapLocationClient-geocoder").start();
    }

    private void post(final AMapLocation location, final int forRun) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (forRun == run && listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
