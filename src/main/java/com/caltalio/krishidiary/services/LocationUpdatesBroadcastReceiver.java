/*
 * Handles batched location updates sent to the app's PROCESS_UPDATES action. It keeps the first
 * location of each batch in shared preferences as the user's location and appends every location
 * in the batch to a text file.
 */
package com.caltalio.krishidiary.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

import common.util.AppUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * The {@link LocationUpdatesBroadcastReceiver} is a broadcast receiver for
 * receiving the Location Updates and process them accordingly.
 */
public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            // Broadcasts with any other action, or without a LocationResult extra, are ignored.
            if ("com.caltalio.krishidiary.PROCESS_UPDATES".equals(action)) {
                LocationResult result = null;
                if (intent.hasExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT")) {
                    result = intent.getParcelableExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT");
                }
                if (result != null) {
                    List<Location> locations = result.getLocations();

                    try {
                        StringBuilder stringBuilder = new StringBuilder();
                        if (locations != null && locations.size() > 0) {
                            // Only the first location in the batch is stored, as
                            // "latitude,longitude", e.g. "12.97,77.59".
                            String latLng = locations.get(0).getLatitude() + "," + locations.get(0).getLongitude();
                            SharedPreferences sharedpreferences = context.getSharedPreferences("com.caltalio.krishidiary.USER_DETAILS", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString("key_user_location", latLng);
                            editor.apply();

                            String path = AppUtils.getFilePath(context, "Locations");
                            // Opened in append mode, so each batch adds lines after the earlier
                            // ones instead of overwriting the file.
                            FileWriter fileWriter = new FileWriter(path, true);
                            for (Location location : locations) {
                                // Each line holds latitude, longitude, speed, the fix time in
                                // milliseconds and the time it was written, e.g.
                                // "12.97,77.59,1.5,1609862400000,Tue Jan 05 22:30:00 IST 2021".
                                stringBuilder.append(location.getLatitude()).append(",").append(location.getLongitude()).append(",").append(location.getSpeed()).append(",").
                                        append(location.getTime()).append(",").append(new Date().toString()).append("\n");
                            }
                            fileWriter.write(stringBuilder.toString());
                            fileWriter.close();
                        }

                    } catch (IOException e) {
                        // A write failure is only printed; the location saved to preferences just
                        // before it stays in place.
                        e.printStackTrace();
                    }
                }

            }
        }
    }

}
