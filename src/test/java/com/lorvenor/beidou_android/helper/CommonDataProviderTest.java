/*
 * Checks how CommonDataProvider hands a content URI path to the provider class registered for it,
 * how each registration is kept in the store of its SQL helper and loaded again when a new
 * CommonDataProvider is created, and what unmapped or unloadable paths answer. Every request goes
 * through the application's ContentResolver, so it reaches the manifest's provider first. setUp
 * empties the store before each test, and restart builds a further CommonDataProvider so a test
 * can watch what creation loads.
 */
package com.lorvenor.beidou_android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import com.lorvenor.testing.AppTest;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The provider is the manifest's, created by the resolver on first use in each test. Its routing
 * table is static, so a path stays mapped for the rest of the JVM. Each
 * provider instance numbers itself, which tells a fresh load (registration or reload on creation)
 * from a mapping left by an earlier test.
 */
public class CommonDataProviderTest extends AppTest {
    /**
     * Must match what getAuthority reports for the app, which setUp asserts; restart gives the
     * same value to the provider it builds.
     */
    private static final String AUTHORITY = "com.lorvenor.beidou_android.fuxihd.CommonDataProvider";

    /** A caller's own provider, as the provider's users register one. */
    public static class ItemsProvider extends AbstractDataProvider {
        /**
         * Static, so the count runs on across every test and also counts subclass instances; tests
         * compare counts before and after a step rather than fixed values.
         */
        static final AtomicInteger CREATED = new AtomicInteger();
        /**
         * Taken at construction: if CREATED was 4, the new instance is number 5 and the counter
         * now reads 5, which is what lets a query name the instance that served it.
         */
        final int number = CREATED.incrementAndGet();

        public ItemsProvider(Context context) {
            super(context);
        }

        @Override
        public String[] getContentPaths() {
            return new String[]{"items"};
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One column and one row holding this instance's number; answering reads column 0 of
            // that row.
            MatrixCursor cursor = new MatrixCursor(new String[]{"number"});
            cursor.addRow(new Object[]{number});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "vnd.android.cursor.dir/items";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Echoes the title as a new path segment: a title of "first" inserted at the items URI
            // gives the items/first URI that the test builds itself.
            return Uri.withAppendedPath(uri, values.getAsString("title"));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Delete and update return different fixed counts, which shows each result passed back
            // through the resolver unchanged.
            return 2;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 3;
        }
    }

    /** Has no public (Context) constructor, so it cannot be loaded. */
    public static class NoContextProvider extends ItemsProvider {
        /**
         * As its only constructor, this two-argument one leaves the class with no constructor that
         * takes a Context alone.
         */
        public NoContextProvider(Context context, String unused) {
            super(context);
        }

        @Override
        public String[] getContentPaths() {
            // A path of its own, so the fallback check for it cannot be answered by an items
            // mapping that an earlier test left in the static table.
            return new String[]{"no_context"};
        }
    }

    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Fails every test at the start if the manifest's authority is not the one restart uses.
        assertEquals(AUTHORITY, CommonDataProvider.getAuthority(app));
        // The store's helper is a process-wide singleton, so its rows outlive a test: start empty.
        CommonDataProvider.CommonDataSQLHelper store = CommonDataProvider.CommonDataSQLHelper.instance(app);
        for (String name : store.getProviders()) {
            store.removeProvider(name);
        }
    }

    private Uri uri(String path) {
        // Requests and expected results come from the same builder, so URI equality in the asserts
        // compares like with like.
        return AbstractDataProvider.buildUri(app, path);
    }

    /** The number of the provider instance that answers a query on the path, or null. */
    private Integer answering(String path) {
        Cursor cursor = resolver.query(uri(path), null, null, null, null);
        // A null cursor is how an unmapped path shows through the resolver; returning null lets a
        // test assert the fallback with assertNull.
        if (cursor == null) {
            return null;
        }
        // A new cursor sits before its first row, so it must be moved before getInt.
        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    /** A new CommonDataProvider for the authority, as after the process restarts. */
    private void restart() {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        // Only creation is run and the instance is dropped; its effect shows in CREATED and in
        // which instance answers a path.
        Robolectric.buildContentProvider(CommonDataProvider.class).create(info);
    }

    private boolean stored(Class<?> cls) {
        // Compares with Class.getName, so a nested class is stored under its binary name with a
        // dollar sign, such as CommonDataProviderTest$ItemsProvider.
        return CommonDataProvider.CommonDataSQLHelper.instance(app).getProviders().contains(cls.getName());
    }

    @Test
    public void registeredProviderServesItsPathAndOthersFallBack() {
        CommonDataProvider.registerProvider(app, ItemsProvider.class);

        // Registering built exactly one instance, so the instance answering must be the latest one
        // counted.
        assertEquals(Integer.valueOf(ItemsProvider.CREATED.get()), answering("items"));
        ContentValues values = new ContentValues();
        values.put("title", "first");
        assertEquals(uri("items/first"), resolver.insert(uri("items"), values));
        assertEquals(3, resolver.update(uri("items"), values, null, null));
        assertEquals(2, resolver.delete(uri("items"), null, null));
        assertEquals("vnd.android.cursor.dir/items", resolver.getType(uri("items")));

        // An unmapped path answers with no cursor, no type and zero updated rows.
        assertNull(answering("nobody"));
        assertNull(resolver.getType(uri("nobody")));
        assertEquals(0, resolver.update(uri("nobody"), values, null, null));
    }

    @Test
    public void restartLoadsStoredRegistrationAgain() {
        CommonDataProvider.registerProvider(app, ItemsProvider.class);
        int registered = answering("items");

        restart();

        int reloaded = answering("items");
        // If registration made instance 5, restart constructs 6 and the path now reaches 6, so the
        // fresh instance replaced the earlier mapping.
        assertEquals(registered + 1, reloaded);
        assertEquals(ItemsProvider.CREATED.get(), reloaded);
    }

    @Test
    public void unregisterRemovesStoredNameSoRestartDoesNotLoadIt() {
        CommonDataProvider.registerProvider(app, ItemsProvider.class);
        assertTrue(stored(ItemsProvider.class));

        CommonDataProvider.unRegisterProvider(app, ItemsProvider.class);
        assertFalse(stored(ItemsProvider.class));

        int before = ItemsProvider.CREATED.get();
        restart();
        // An unchanged count proves restart constructed no ItemsProvider once the name was
        // removed.
        assertEquals(before, ItemsProvider.CREATED.get());
    }

    @Test
    public void unloadableRegistrationIsSkippedAndItsPathFallsBack() {
        CommonDataProvider.registerProvider(app, NoContextProvider.class);
        ContentValues missing = new ContentValues();
        missing.put("_name", "com.lorvenor.beidou_android.helper.MissingProvider");
        // A second class name goes in under _name through an insert on the default path, so
        // restart meets two names and must get past both.
        resolver.insert(uri("default"), missing);

        restart();

        // After restart, the path of the class that could not be loaded still falls back.
        assertNull(answering("no_context"));
        assertNull(resolver.getType(uri("no_context")));
    }

    @Test
    public void registeringTwiceStoresTheNameOnce() {
        CommonDataProvider.registerProvider(app, ItemsProvider.class);
        CommonDataProvider.registerProvider(app, ItemsProvider.class);

        // The singleton list shows the name is stored once, not once per registerProvider call.
        assertEquals(Collections.singletonList(ItemsProvider.class.getName()),
                CommonDataProvider.CommonDataSQLHelper.instance(app).getProviders());
    }
}
