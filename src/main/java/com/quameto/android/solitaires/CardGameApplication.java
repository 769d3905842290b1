/*
 * Holds app-wide objects in static fields that onCreate fills: the application context, a
 * read-only view of the default shared preferences, one editor on those preferences, and a sign-in
 * flag; the feature config exists from class load instead. Other code reaches them through the
 * static getters, so those getters return null if called before onCreate has run. Writers put
 * values through the shared editor, and only an apply on it, as in GameStates.saveState, stores
 * them.
 */
package com.quameto.android.solitaires;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

public class CardGameApplication extends Application {
    /**
     * True when a last signed-in account was present at the latest onCreate; nothing else sets it,
     * so a test that signs in calls onCreate again.
     */
    public static boolean isSignedIn;

    private static Context appContext;
    private static final CardAppConfig appConfig = new CardAppConfig();
    private static SolitairePreferences appPrefs;
    private static SharedPreferences.Editor appPrefsEditor;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        appPrefs = new SolitairePreferences(prefs);
        // One editor for the whole app, so that values put without apply go out with the next apply.
        appPrefsEditor = prefs.edit();
        isSignedIn = GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static CardAppConfig getAppConfig() {
        return appConfig;
    }

    public static SolitairePreferences getAppPrefs() {
        return appPrefs;
    }

    public static SharedPreferences.Editor getAppPrefsEditor() {
        return appPrefsEditor;
    }

    public static class SolitairePreferences {
        private final SharedPreferences prefs;

        SolitairePreferences(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public int getInt(String key, int defValue) {
            return prefs.getInt(key, defValue);
        }

        public String getString(String key, String defValue) {
            return prefs.getString(key, defValue);
        }

        public boolean getBoolean(String key, boolean defValue) {
            return prefs.getBoolean(key, defValue);
        }

        public long getLong(String key, long defValue) {
            return prefs.getLong(key, defValue);
        }
    }
}
