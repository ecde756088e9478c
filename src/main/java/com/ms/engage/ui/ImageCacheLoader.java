/*
 * Runs as a Runnable that opens the profile image database for reading and loads its contents into
 * the static ImageProcessor.imageCache. It always closes the database afterwards, whether or not
 * the load succeeds.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ms.engage.profileImageDownloader.ImageProcessor;
import com.ms.engage.profileImageDownloader.ProfileImageDB;
import com.ms.engage.profileImageDownloader.ProfileImageDBManager;

class ImageCacheLoader implements Runnable {
    final LoginView loginView;

    ImageCacheLoader(LoginView loginView) {
        super();
        this.loginView = loginView;
    }


    @Override
    public void run() {
        // Starting at null lets the finally block tell whether the database was ever opened.
        SQLiteDatabase imageDB = null;
        try {
            Log.d("", "----------- Loading image db -------------");
            imageDB = new ProfileImageDBManager(loginView.getApplicationContext()).getReadableDatabase();
            // This replaces the static cache outright. If loading throws, imageCache keeps its
            // earlier value.
            ImageProcessor.imageCache = ProfileImageDB.loadToCache(imageDB, loginView.getApplicationContext());
            Log.d("", "----------- ImageProcessor.imageCache -------------");
            Log.d("", "" + ImageProcessor.imageCache);
        } catch (Exception e) {
            // Loading the cache is best effort; failures are ignored.
        } finally {
            // The database is closed even after a failure, but only if opening it succeeded.
            if (imageDB != null) {
                imageDB.close();
            }
        }

    }
}
