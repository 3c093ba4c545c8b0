package com.lorvenor.beidou_android.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A data provider that CommonDataProvider routes its content paths to. Subclasses need a public
 * (Context) constructor, since CommonDataProvider creates them by class name.
 */
public abstract class AbstractDataProvider {
    private final Context mContext;

    public AbstractDataProvider(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** The URI paths, under CommonDataProvider's authority, that this provider serves. */
    public abstract String[] getContentPaths();

    public abstract Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    public abstract String getType(Uri uri);

    public abstract Uri insert(Uri uri, ContentValues values);

    public abstract int delete(Uri uri, String selection, String[] selectionArgs);

    public abstract int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    /** content://&lt;CommonDataProvider's authority&gt;/&lt;path&gt; */
    public static Uri buildUri(Context context, String path) {
        return Uri.parse("content://" + CommonDataProvider.getAuthority(context) + "/" + path);
    }
}
