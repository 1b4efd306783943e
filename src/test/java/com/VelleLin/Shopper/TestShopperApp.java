package com.VelleLin.Shopper;

import android.preference.PreferenceManager;

import backend.BackendServer;

import java.io.IOException;
import java.io.UncheckedIOException;

/** The app on a test device: its backend setting points at a backend replacement started before the app. */
public class TestShopperApp extends ShopperApp {

    BackendServer backend;

    @Override
    public void onCreate() {
        try {
            backend = BackendServer.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("webServiceURL", backend.baseUrl()).commit();
        super.onCreate();
    }
}
