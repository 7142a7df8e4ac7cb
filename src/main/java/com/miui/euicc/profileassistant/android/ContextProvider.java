/*
 * A content provider that serves no data: query, insert and getType return null, and update and
 * delete report zero rows. It exists for its onCreate, which Android runs for declared providers
 * before Application.onCreate. That hook hands the application object to AppContext early, so code
 * running during application startup can already use it.
 */
package com.miui.euicc.profileassistant.android;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import app.AppContext;

public class ContextProvider extends ContentProvider {
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // getApplicationContext is cast to Application, which assumes the provider runs inside a
        // normal app process; returning true tells Android the provider loaded.
        AppContext.init((Application) getContext().getApplicationContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
