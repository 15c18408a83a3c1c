package com.valmelia.booking.lib.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

/**
 * AppCompatActivity injected by RoboGuice 2.0 the way its own RoboFragmentActivity is: members are
 * injected before super.onCreate, and the activity is the scope of its context singletons, which
 * are released in onDestroy.
 */
public abstract class RoboAppCompatActivity extends AppCompatActivity implements RoboContext {

    protected HashMap<Key<?>, Object> scopedObjects = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        try {
            RoboGuice.destroyInjector(this);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }
}
