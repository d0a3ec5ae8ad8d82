/*
 * Answers each location request with either a quick path or a waiting path. It first picks the
 * most accurate last known fix over all enabled providers and uses it at once if it is good
 * enough. Otherwise it listens for one fresh fix from GPS or network and sets a timeout that falls
 * back to the known fix. Each path ends in resolve, which geocodes on the background pool, and
 * then in answer, which runs on the main thread and lets only the first result through.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import app.core.component.Component;
import app.core.executor.DelayedExecutor;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the device's position with LocationManager and names the place with Geocoder. The
 * listener is answered once, on the main thread.
 */
public class LocationService implements Component {
    private static final Logger logger = LoggerFactory.getLogger("LocationService");
    /** How long to wait for a fresh fix before settling for what is known. */
    public static final long TIMEOUT_MS = 30_000;

    /**
     * Set by onCreate, so get the service through ComponentRegistry after its init;
     * requestLocation reads it first.
     */
    private Context context;

    @Override
    public void onCreate(Context context) {
        this.context = context;
    }

    /**
     * A last known fix within expectAccuracy metres is used at once; otherwise the next fix from
     * an enabled provider, or after TIMEOUT_MS the best last known one. Without a location
     * permission, or with no fix at all, the listener gets onFailure.
     */
    public void requestLocation(LocationListener listener, long expectAccuracy) {
        // One flag per request, shared by every path, so the listener is called at most once.
        AtomicBoolean answered = new AtomicBoolean();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || !hasPermission()) {
            logger.info("no location permission or service");
            // Posted rather than called, so the listener is not called before requestLocation
            // returns.
            DelayedExecutor.post(() -> answer(answered, listener, null));
            return;
        }
        // only the enabled providers that the granted permission allows
        List<String> providers = manager.getProviders(true);
        Location best = null;
        for (String provider : providers) {
            Location last = manager.getLastKnownLocation(provider);
            // A smaller accuracy value is a tighter radius in metres, and the age of the fix is
            // not checked. Example: GPS at 50 and network at 20 keep the network fix, and with
            // expectAccuracy 30 it answers at once.
            if (last != null && (best == null || last.getAccuracy() < best.getAccuracy())) {
                best = last;
            }
        }
        final Location known = best;
        if (known != null && known.getAccuracy() <= expectAccuracy) {
            resolve(known, answered, listener);
            return;
        }
        // GPS is preferred, and no other provider is listened to.
        String provider = providers.contains(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            // With no provider to listen to, it answers with the known fix however inaccurate, or
            // fails when there is none.
            resolve(known, answered, listener);
            return;
        }
        // Set on the first fresh fix, so a timeout that fires while that fix is still being
        // geocoded does not answer with the older one.
        AtomicBoolean fixed = new AtomicBoolean();
        android.location.LocationListener updates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Only the first fresh fix is used.
                manager.removeUpdates(this);
                fixed.set(true);
                resolve(location, answered, listener);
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
        // Zero time and distance ask for an update as soon as any fix comes. Updates arrive on the
        // main looper like the timeout, so the two never run at once.
        manager.requestLocationUpdates(provider, 0L, 0f, updates, Looper.getMainLooper());
        DelayedExecutor.postDelayed(() -> {
            if (answered.get() || fixed.get()) return;
            manager.removeUpdates(updates);
            resolve(known, answered, listener);
        }, TIMEOUT_MS);
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Names the place off the main thread, then answers on it. A null location fails. */
    private void resolve(Location location, AtomicBoolean answered, LocationListener listener) {
        if (location == null) {
            DelayedExecutor.post(() -> answer(answered, listener, null));
            return;
        }
        DelayedExecutor.execute(() -> {
            LocationInfo info = new LocationInfo();
            info.longitude = location.getLongitude();
            info.latitude = location.getLatitude();
            // getFromLocation can block on the network, so it runs on the background pool. Without
            // a geocoder, or when it fails, the answer is still onSuccess, with null place names.
            if (Geocoder.isPresent()) {
                try {
                    List<Address> addresses = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        info.city = address.getLocality();
                        info.province = address.getAdminArea();
                        info.nation = address.getCountryName();
                    }
                } catch (Exception e) {
                    logger.info("geocoder failed: {}", e.getMessage());
                }
            }
            DelayedExecutor.post(() -> answer(answered, listener, info));
        });
    }

    private static void answer(AtomicBoolean answered, LocationListener listener, LocationInfo info) {
        if (!answered.compareAndSet(false, true)) {
            return;
        }
        if (info == null) {
            // Failure gets an empty LocationInfo with coordinates 0, never null.
            listener.onFailure(new LocationInfo());
        } else {
            listener.onSuccess(info);
        }
    }
}
