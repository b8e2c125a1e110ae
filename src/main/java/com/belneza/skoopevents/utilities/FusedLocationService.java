package com.belneza.skoopevents.utilities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;

import java.util.List;
import java.util.Locale;

/**
 * Keeps EmBazaarApplicationGlobal's location up to date from every location provider of the
 * platform LocationManager, for as long as the process lives. Without the location permission
 * nothing is set. Where a Geocoder is available, the place's name (its town, else its first
 * address line) is set as the location name too.
 */
public class FusedLocationService implements LocationListener {

    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 50;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The last name this class set. A name that differs from it was set by a screen (a check-in)
     * and is not overwritten.
     */
    private String lastLocationName;

    public FusedLocationService(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        Location latest = null;
        // Disabled providers are asked too: their updates start once the user turns them on.
        for (String provider : locationManager.getAllProviders()) {
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (latest == null || last.getTime() > latest.getTime())) {
                    latest = last;
                }
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this,
                        Looper.getMainLooper());
            } catch (SecurityException e) {
                // No location permission.
            } catch (IllegalArgumentException e) {
                // The provider went away meanwhile.
            }
        }
        if (latest != null) {
            onLocationChanged(latest);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        EmBazaarApplicationGlobal.setLocation(location);
        if (!Geocoder.isPresent()) {
            return;
        }
        // The look-up goes over the network, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String name = findName(location);
                if (name != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            publishName(name);
                        }
                    });
                }
            }
        }).start();
    }

    private String findName(Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            return address.getLocality() != null ? address.getLocality()
                    : address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        } catch (Exception e) {
            // No network or no geocoding service.
            return null;
        }
    }

    private void publishName(String name) {
        String current = EmBazaarApplicationGlobal.getLocationName();
        if (current == null || current.equals(lastLocationName)) {
            EmBazaarApplicationGlobal.setLocationName(name);
            lastLocationName = name;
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
}
