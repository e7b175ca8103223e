/*
 * Stand-in for the permission helper com.vistrav.ask, which no registry serves: only the calls
 * that the app makes. go() shows the rationale of each permission that Android says is due one
 * and requests the permissions not yet granted.
 */
package com.vistrav.ask;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Ask {

    static final int REQUEST_CODE = 7;

    private final Activity activity;
    private String[] permissions = {};
    private String[] rationales = {};

    private Ask(Activity activity) {
        this.activity = activity;
    }

    public static Ask on(Activity activity) {
        return new Ask(activity);
    }

    public Ask forPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    // Rationales match the permissions by position
    public Ask withRationales(String... rationales) {
        this.rationales = rationales;
        return this;
    }

    public void go() {
        List<String> missing = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            missing.add(permissions[i]);
            if (i < rationales.length && ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                Toast.makeText(activity, rationales[i], Toast.LENGTH_LONG).show();
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
    }
}
