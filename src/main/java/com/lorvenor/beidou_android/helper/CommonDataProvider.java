/*
 * A single ContentProvider that routes each URI to one of several AbstractDataProvider instances,
 * chosen by path. onCreate installs a built-in default handler under a fixed code, then reads the
 * class names stored in an SQLite table and builds each one by reflection, adding every non-empty
 * content path to the shared UriMatcher and the sProviders map. registerProvider and
 * unRegisterProvider send an insert or delete to the default path through the ContentResolver, and
 * the provider intercepts these to add or remove a stored class name, so registrations persist
 * across restarts. All other calls go through getProvider, which falls back to the default handler
 * when no path matches.
 */
package com.lorvenor.beidou_android.helper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.lorvenor.beidou_android.utils.ArrayUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CommonDataProvider extends ContentProvider {
    /**
     * Cached authority, the package name plus ".CommonDataProvider"; it stays null until
     * getAuthority is first called with a non-null context.
     */
    private static String AUTHORITIES;

    /**
     * Static and shared by all calls; loadProvider and getProvider lock it around addURI and
     * match.
     */
    private static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Maps a match code to its handler: the fixed default code, or the hashCode of each registered
     * content path. Paths with equal hash codes share one entry, and the handler loaded last wins.
     */
    private static ConcurrentHashMap<Integer, AbstractDataProvider> sProviders = new ConcurrentHashMap<>();
    private DefaultDataProvider mDefaultProvider;

    @Override
    public boolean onCreate() {
        //default provider
        mDefaultProvider = new DefaultDataProvider(getContext());
        // The default handler is registered before the stored providers load, so insert and delete
        // on its path are intercepted even if every custom class fails to load.
        sProviders.put(1544803905, mDefaultProvider);
        mUriMatcher.addURI(getAuthority(mDefaultProvider.getContext()), DefaultDataProvider.URI_PATH,
                1544803905);
        //other providers
        List<String> providers = CommonDataSQLHelper.instance(getContext()).getProviders();
        if (!ArrayUtils.isEmpty(providers)) {
            for (String className : providers) {
                loadProvider(className);
            }
        }
        return true;
    }

    /**
     * With a null context it returns whatever is cached, which is null before any non-null call;
     * otherwise the first non-null context fixes the value for the process.
     */
    public static String getAuthority(Context context) {
        if (context == null) {
            return AUTHORITIES;
        }
        if (AUTHORITIES == null) {
            AUTHORITIES = context.getPackageName() + ".CommonDataProvider";
        }
        return AUTHORITIES;
    }

    /**
     * The class must be an AbstractDataProvider with a public constructor taking a Context; any
     * failure (missing class, no such constructor, wrong type) is printed and skipped, so one bad
     * name does not stop onCreate or insert.
     */
    private void loadProvider(String className) {
        try {
            Class<?> cls = Class.forName(className);
            Constructor<?> constructor = cls.getConstructor(Context.class);
            AbstractDataProvider provider = (AbstractDataProvider) constructor.newInstance(getContext());
            String[] contentPaths = provider.getContentPaths();
            if (!ArrayUtils.isEmpty(contentPaths)) {
                for (String path : contentPaths) {
                    if (!TextUtils.isEmpty(path)) {
                        // The path's hashCode doubles as the UriMatcher code, so getProvider can
                        // look up the handler directly from the match result.
                        int code = path.hashCode();
                        sProviders.put(code, provider);
                        // The matcher is shared by the binder threads and is not thread-safe itself.
                        synchronized (mUriMatcher) {
                            mUriMatcher.addURI(getAuthority(provider.getContext()), path, code);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To register a custom data provider
     *
     * @param cls provider class
     * @param <T> data provider generic
     */
    public static <T extends AbstractDataProvider> void registerProvider(Context context, Class<T> cls) {
        // This is sent through the ContentResolver to the default path, where insert stores the
        // name and loads the class at once.
        ContentValues values = new ContentValues();
        values.put("_name", cls.getName());
        context.getContentResolver().insert(AbstractDataProvider.buildUri(context, DefaultDataProvider.URI_PATH), values);
    }

    /**
     * To unregister a custom data provider
     *
     * @param cls provider class
     * @param <T> data provider generic
     */
    public static <T extends AbstractDataProvider> void unRegisterProvider(Context context, Class<T> cls) {
        // The class name goes in selectionArgs[0]; delete removes its stored row, so the class is
        // not loaded at the next onCreate.
        context.getContentResolver().delete(AbstractDataProvider.buildUri(context, DefaultDataProvider.URI_PATH),
                null, new String[]{cls.getName()});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getProvider(uri).query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return getProvider(uri).getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A URI on the default path, or any unmatched URI, resolves to the default handler and is
        // treated as a registration request.
        AbstractDataProvider provider = getProvider(uri);
        if (provider instanceof DefaultDataProvider) {
            //register a custom data provider
            String className = values.getAsString("_name");
            // The name is stored first, then loaded. addProvider ignores insert errors, so
            // registering a name twice keeps one row but still builds a new instance whose paths
            // replace the old mappings.
            CommonDataSQLHelper.instance(getContext()).addProvider(className);
            loadProvider(className);
            return AbstractDataProvider.buildUri(getContext(), DefaultDataProvider.URI_PATH);
        }
        return getProvider(uri).insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        AbstractDataProvider provider = getProvider(uri);
        // Routing works as in insert: default or unmatched URIs unregister a class, and this
        // branch always reports 0 rows.
        if (provider instanceof DefaultDataProvider) {
            //unregister a common data provider
            if (selectionArgs != null && !TextUtils.isEmpty(selectionArgs[0])) {
                String className = selectionArgs[0];
                CommonDataSQLHelper.instance(getContext()).removeProvider(className);
            }
            return 0;
        }
        return getProvider(uri).delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getProvider(uri).update(uri, values, selection, selectionArgs);
    }

    /**
     * Example: a URI matching no path gives UriMatcher.NO_MATCH (-1); unless some path hashes to
     * -1, sProviders has no entry for it and the default handler answers.
     */
    private AbstractDataProvider getProvider(Uri uri) {
        int code;
        synchronized (mUriMatcher) {
            code = mUriMatcher.match(uri);
        }
        AbstractDataProvider provider = sProviders.get(code);
        if (provider == null) {
            return mDefaultProvider;
        }
        return provider;
    }

    /**
     * Stores the class names of the registered providers
     */
    static class CommonDataSQLHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "common_data.db";
        //The newest development of DB should increase its version number.
        private static final int VERSION = 1;

        private static final String TABLE_PROVIDERS = "providers";
        private static final String COLUMN_PROVIDER_NAME = "_name";
        private static final String COLUMN_ID = BaseColumns._ID;
        private static final String[] COLUMNS = {COLUMN_ID, COLUMN_PROVIDER_NAME};

        /**
         * Process-wide instance created by instance() under a class lock; later calls ignore their
         * context argument.
         */
        private static CommonDataSQLHelper sInstance;

        /**
         * Writes take the write lock and reads take the read lock, so getProviders never overlaps
         * an add or remove made through this helper.
         */
        private ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
        private Lock mReadLock = mLock.readLock();
        private Lock mWriteLock = mLock.writeLock();

        public CommonDataSQLHelper(Context context) {
            super(context, DB_NAME, null, VERSION);
        }

        public static CommonDataSQLHelper instance(Context context) {
            if (sInstance == null) {
                synchronized (CommonDataSQLHelper.class) {
                    if (sInstance == null) {
                        sInstance = new CommonDataSQLHelper(context);
                    }
                }
            }
            return sInstance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS common_data.db;");
            // create table sql
            String sql = "CREATE TABLE " + TABLE_PROVIDERS + "("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_PROVIDER_NAME + " TEXT NOT NULL UNIQUE);";
            // The UNIQUE name column makes a repeated insertOrThrow fail, so each class name is
            // stored at most once.
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        /**
         * Empty names are ignored; any exception from the insert, including the UNIQUE violation
         * on a duplicate, is swallowed, and the lock is still released.
         */
        public void addProvider(String className) {
            if (TextUtils.isEmpty(className)) {
                return;
            }
            try {
                mWriteLock.lock();
                SQLiteDatabase database = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(COLUMN_PROVIDER_NAME, className);
                database.insertOrThrow(TABLE_PROVIDERS, null, values);
            } catch (Exception e) {
            } finally {
                mWriteLock.unlock();
            }
        }

        /**
         * Deletes the row with exactly this name; empty names are ignored, and an absent name
         * deletes nothing.
         */
        public void removeProvider(String className) {
            if (TextUtils.isEmpty(className)) {
                return;
            }
            try {
                mWriteLock.lock();
                SQLiteDatabase database = getWritableDatabase();
                database.delete(TABLE_PROVIDERS, COLUMN_PROVIDER_NAME + "=?", new String[]{className});
            } finally {
                mWriteLock.unlock();
            }
        }

        /**
         * Returns every stored non-empty name, or an empty list when none are stored; the cursor
         * is closed before the read lock is released.
         */
        public List<String> getProviders() {
            List<String> list = new ArrayList<>();
            try {
                mReadLock.lock();
                SQLiteDatabase database = getReadableDatabase();
                Cursor cursor = database.query(TABLE_PROVIDERS, COLUMNS, null,
                        null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String className = cursor.getString(cursor.getColumnIndex(COLUMN_PROVIDER_NAME));
                            if (!TextUtils.isEmpty(className)) {
                                list.add(className);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } finally {
                mReadLock.unlock();
            }
            return list;
        }
    }

    /**
     * Placeholder handler for the default path: CommonDataProvider intercepts insert and delete on
     * it, and query, getType and update routed here return null or 0.
     */
    private static class DefaultDataProvider extends AbstractDataProvider {
        public static final String URI_PATH = "default";

        public DefaultDataProvider(Context context) {
            super(context);
        }

        @Override
        public String[] getContentPaths() {
            return new String[]{URI_PATH};
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
