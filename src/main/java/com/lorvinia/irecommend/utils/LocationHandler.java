/*
 * Tracks the device position through two listeners, one for the gps provider and one for network,
 * registered for updates every second with no minimum distance. Each accepted fix is kept by its
 * listener and copied into UserInfoSingleton as latitude, longitude and accuracy. When a runnable
 * has been set, a fix may also start a background thread that reverse-geocodes the stored
 * coordinates into an address and city, writes the user info to the database and passes the
 * runnable to doAction. The LocationManager is static, taken from the first Context given, and
 * shared by every instance. Call startLocationReceiving to begin and stopLocationReceiving to end;
 * onDestroy also stops.
 */
package com.lorvinia.irecommend.utils;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.lorvinia.irecommend.BaseActivity;
import com.lorvinia.irecommend.db.DbUtil;
import com.lorvinia.irecommend.userinfo.UserInfoSingleton;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHandler extends BaseActivity {

    public static MyLocationListener locationListener;

    private static LocationManager location_manager;
    private static Criteria criteria;
    private static String provider;

    private boolean first_location = true;

    /**
     * When null, fixes only update UserInfoSingleton; geocoding, the database write and doAction
     * all depend on it being set.
     */
    Runnable runnable;

    /**
     * Index 0 is gps and index 1 is network; getCurrentLocation relies on this order to prefer
     * gps.
     */
    LocationListener[] mLocationListeners = new LocationListener[] { new MyLocationListener("gps"), new MyLocationListener("network") };

    private Context context;

    public LocationHandler(Context context) {
        this.context = context;
        if (location_manager == null) {
            location_manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        stopLocationReceiving();
    }

    public static LocationManager getLocationManager() {
        return location_manager;
    }

    public boolean isProviderEnabled() {
        List<String> s = location_manager.getProviders(true);
        // True when any enabled provider exists, which need not be gps or network.
        return s.size() > 0;
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public static Criteria getCriteria() {
        // Built once and then reused by every later call and every instance.
        if (criteria == null) {
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
        }
        return criteria;
    }

    public static String getProvider() {
        Criteria criteria = getCriteria();
        // Only enabled providers are considered.
        return location_manager.getBestProvider(criteria, true);
    }

    public void startLocation() {
        startLocationReceiving();
    }

    /**
     * Seconds at which the last reverse-geocode started. This field and isAddress sit on the outer
     * instance, so gps and network fixes share one throttle.
     */
    private long time = 0;
    private boolean isAddress = false;

    public void startLocationReceiving() {
        if (location_manager != null) {
            try {
                // Network is registered before gps. A SecurityException or
                // IllegalArgumentException (for example for a provider the device lacks) skips
                // only that provider.
                location_manager.requestLocationUpdates("network", 1000, 0.0f, mLocationListeners[1]);
            } catch (SecurityException ex) {} catch (IllegalArgumentException ex) {
            }
            try {
                location_manager.requestLocationUpdates("gps", 1000, 0.0f, mLocationListeners[0]);
            } catch (SecurityException ex) {} catch (IllegalArgumentException ex) {
            }
        }
    }

    public void stopLocationReceiving() {
        if (location_manager != null) {
            // Each listener is removed in its own try, so an exception for one does not keep the
            // other registered.
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    location_manager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex) {
                }
            }
        }
        Utils.Log("STOP LOCATION RECEIVING");
    }

    public Location getCurrentLocation() {
        Location l = null;

        // Takes the first listener holding a valid fix, gps before network; null when neither has
        // one.
        for (int i = 0; i < mLocationListeners.length; i++) {
            l = ((MyLocationListener) mLocationListeners[i]).current();
            if (l != null)
                break;
        }

        return l;
    }

    public class MyLocationListener implements LocationListener {
        Location mLastLocation;
        boolean mValid = false;
        String mProvider;

        public MyLocationListener(String provider) {
            this.mProvider = provider;
            // Starts with an empty Location for the provider, but current() hides it until a real
            // fix sets mValid.
            this.mLastLocation = new Location(mProvider);
        }

        public void onLocationChanged(Location location) {
            if (location == null)
                return;
            // A fix at exactly 0,0 is discarded; any other fix gets its time replaced with the
            // device clock in milliseconds.
            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                return;
            } else {
                location.setTime(System.currentTimeMillis());
            }

            // Copied into the listener's own Location rather than keeping the object passed in.
            mLastLocation.set(location);
            mValid = true;

            if (mProvider != null && location != null) {
                double lat = location.getLatitude();
                double lng = location.getLongitude();

                if (isAddress) {
                    // A result of 200 or more from Utils.calculateDistance is only logged; nothing
                    // after depends on it.
                    double distance = Utils.calculateDistance(lat, lng);
                    if (distance >= 200) {
                        Utils.Log("distance 2 geoPoint >=200: lat" + lat + " lng:" + lng);
                    }
                }

                UserInfoSingleton.getUserInfo().setLat(lat);
                UserInfoSingleton.getUserInfo().setLng(lng);
                UserInfoSingleton.getUserInfo().setAccuracy(location.getAccuracy());

                if (runnable != null) {
                    final Geocoder gc = new Geocoder(context, Locale.getDefault());

                    final StringBuilder sb = new StringBuilder();
                    long current = System.currentTimeMillis() / 1000;
                    if (time == 0)
                        time = current;
                    // reverse geocode at most once a minute (time is in seconds)
                    if (current - time < 60 && isAddress)
                        return;
                    // isAddress is false only before the first geocode, so the first fix always
                    // passes the check above. Example: a fix at 1000 s sets time and geocodes, one
                    // at 1030 s returns early, and one at 1061 s geocodes again and moves time to
                    // 1061.
                    isAddress = true;
                    time = current;
                    // Geocoder and database work run on a new thread each time, off the thread
                    // delivering location callbacks.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                // Reads the coordinates back from UserInfoSingleton, so a newer
                                // fix stored meanwhile is the one geocoded.
                                List<Address> addresses = gc.getFromLocation(UserInfoSingleton.getUserInfo().getLat(), UserInfoSingleton.getUserInfo()
                                        .getLng(), 1);
                                if (addresses.size() > 0) {
                                    Address address = addresses.get(0);
                                    sb.append(address.getAddressLine(0));
                                    UserInfoSingleton.getUserInfo().setAddress(sb.toString());
                                    UserInfoSingleton.getUserInfo().setCity(address.getLocality());

                                    Utils.Log(sb.toString() + " (" + address.getLocality() + "), by " + mProvider);

                                    // When an address is found, doAction is reached here and again
                                    // after the database write below.
                                    doAction(runnable);
                                } else {
                                    // Without an address the coordinates and accuracy become the
                                    // address text, for example "40.4 | -3.7  (±12.0m)".
                                    UserInfoSingleton.getUserInfo().setAddress(
                                            UserInfoSingleton.getUserInfo().getLat() + " | " + UserInfoSingleton.getUserInfo().getLng() + "  (±"
                                                    + UserInfoSingleton.getUserInfo().getAccuracy() + "m)");
                                }
                            } catch (IOException e) {
                                UserInfoSingleton.getUserInfo().setAddress(
                                        UserInfoSingleton.getUserInfo().getLat() + " | " + UserInfoSingleton.getUserInfo().getLng() + "  (±"
                                                + UserInfoSingleton.getUserInfo().getAccuracy() + "m)");
                            }
                            // The user info is inserted whatever the geocoding outcome; any
                            // exception from the database is ignored.
                            try {
                                DbUtil dbu = new DbUtil(context);
                                dbu.open();
                                dbu.insertUserInfo(UserInfoSingleton.getUserInfo());
                                dbu.close();
                            } catch (Exception e) {}
                            doAction(runnable);
                        }
                    }).start();
                }
            }
        }

        public void onProviderDisabled(String provider) {
            // A later onProviderEnabled does not restore the fix; only the next onLocationChanged
            // does.
            mValid = false;
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            // TEMPORARILY_UNAVAILABLE keeps the last fix valid; only OUT_OF_SERVICE clears it.
            if (status == LocationProvider.OUT_OF_SERVICE) {
                mValid = false;
            }
        }

        public Location current() {
            // Null while no fix has arrived, or after the provider was disabled or went out of
            // service.
            return mValid ? mLastLocation : null;
        }
    }

}
