/*
 * Exercises the TokenShare plugin end to end, through the bridge and through the content provider
 * it exposes. Each test starts MainActivity and gives the app's own package a fixed signature. It
 * then publishes, peeks or clears through Host.call and reads back the single stored row through
 * the provider URI. Other family apps are faked by installing packages with their own
 * ".accountshare" authority and a FamilyApp provider that returns a preset row. This lets peek's
 * choice across apps be checked against signer, dst and timestamp.
 */
package com.valtania.tokenshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.raltefen.app.Host;
import com.raltefen.app.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ShadowServiceWorkerController.class)
public class TokenShareTest {
    /**
     * The app's own provider record, the row that family apps query.
     */
    private static final Uri RECORD = Uri.parse("content://com.raltefen.app.accountshare/record");
    private MainActivity activity;

    /** Another family app's provider, holding the row a test gives it. */
    public static class FamilyApp extends TokenShareProvider {
        /**
         * Set by install after the provider is attached; values follow TokenShareStore.COLUMNS
         * order: dst, centerUserId, email, updatedAt.
         */
        Object[] row;
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(TokenShareStore.COLUMNS);
            c.addRow(row);
            return c;
        }
    }

    @Before
    public void start() {
        activity = Host.start();
        // Family apps installed with the same signature string count as sharing the signer; peek's
        // test relies on a different string being rejected.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature("ab")};
    }

    private JSONObject call(String method, String options) throws Exception {
        return Host.call(activity, method, options);
    }

    /** The provider's row as a family app reads it, "dst|centerUserId|email|updatedAt", or null with none. */
    private String row() {
        try (Cursor c = activity.getContentResolver().query(RECORD, null, null, null, null)) {
            // The provider must expose exactly the store's column names, in order.
            assertArrayEquals(TokenShareStore.COLUMNS, c.getColumnNames());
            if (!c.moveToFirst()) return null;
            String row = c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getLong(3);
            // The provider holds at most one record.
            assertFalse(c.moveToNext());
            return row;
        }
    }

    /** Installs a family app signed with sig. */
    private void install(String pkg, String sig, Object... row) {
        // The authority is derived as pkg + ".accountshare". Calling this again for a package
        // already installed swaps its signer and row, as the peek test does.
        PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        app.signatures = new Signature[]{new Signature(sig)};
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = pkg;
        provider.authority = pkg + ".accountshare";
        app.providers = new ProviderInfo[]{provider};
        shadowOf(activity.getPackageManager()).installPackage(app);
        // setupContentProvider creates and attaches the provider, and the row is then set on that
        // instance before any query.
        Robolectric.setupContentProvider(FamilyApp.class, provider.authority).row = row;
    }

    /**
     * Returns data.record, which is a JSONObject, or JSONObject.NULL when no record resolves.
     */
    private Object peeked() throws Exception {
        JSONObject answer = call("peek", "{}");
        assertTrue(answer.getBoolean("success"));
        return answer.getJSONObject("data").get("record");
    }

    @Test
    public void publishStoresRecordThatProviderGivesFamilyApps() throws Exception {
        assertTrue(call("publish", "{\"dst\":\"d1\",\"centerUserId\":\"u1\",\"email\":\"a@b.c\",\"updatedAt\":1765432100000}")
                .getBoolean("success"));
        assertEquals("d1|u1|a@b.c|1765432100000", row());
    }

    @Test
    public void publishDefaultsTimeToNowAndMissingFieldsToEmpty() throws Exception {
        long before = System.currentTimeMillis();
        call("publish", "{\"dst\":\"d1\"}");
        String row = row();
        // Missing centerUserId and email are stored as empty strings, so "d1|||" is five
        // characters and everything after it is the timestamp.
        assertTrue(row.startsWith("d1|||"));
        long updatedAt = Long.parseLong(row.substring(5));
        assertTrue(updatedAt >= before && updatedAt <= System.currentTimeMillis());
    }

    @Test
    public void publishRejectsEmptyOrMissingDstAndStoresNothing() throws Exception {
        // An empty dst and an absent dst must both be rejected, even when other fields are
        // present.
        for (String options : new String[]{"{\"dst\":\"\",\"email\":\"a@b.c\"}", "{\"email\":\"a@b.c\"}"}) {
            JSONObject answer = call("publish", options);
            assertFalse(answer.getBoolean("success"));
            assertEquals("dst required", answer.getJSONObject("error").getString("message"));
            // A rejected publish must leave the provider empty.
            assertNull(row());
        }
    }

    @Test
    public void peekResolvesNewestRecordWithDstAcrossFamily() throws Exception {
        // Own record at 100, the first family app at 200, and the second at 900 with an empty dst.
        // The newest record with a dst is therefore the first family app's, at 200.
        install("com.gamecenter.app", "ab", "game", "g", "g@x", 200L);
        install("com.ainovel.app", "ab", "", "n", "n@x", 900L);
        call("publish", "{\"dst\":\"own\",\"updatedAt\":100}");
        JSONObject record = (JSONObject) peeked();
        assertEquals("game|g|g@x|200", record.getString("dst") + "|" + record.getString("centerUserId") + "|"
                + record.getString("email") + "|" + record.getLong("updatedAt"));
        // Republishing at 300 beats 200, so the app's own record wins.
        call("publish", "{\"dst\":\"own\",\"updatedAt\":300}");
        assertEquals("own", ((JSONObject) peeked()).getString("dst"));
        // The 900 row now has a dst, but its different signer excludes it, so own at 300 still
        // wins.
        install("com.ainovel.app", "cd", "other", "o", "o@x", 900L); // another signer under a family authority
        assertEquals("own", ((JSONObject) peeked()).getString("dst"));
    }

    @Test
    public void clearRemovesRecordSoPeekResolvesNull() throws Exception {
        // With nothing stored, record is present as JSON null rather than absent.
        assertEquals(JSONObject.NULL, peeked());
        call("publish", "{\"dst\":\"d1\"}");
        assertTrue(call("clear", "{}").getBoolean("success"));
        assertNull(row());
        assertEquals(JSONObject.NULL, peeked());
    }

    @Test
    public void providerGivesItemTypeAndIsReadOnly() {
        // Reports a single-item MIME type, while insert, update and delete all throw, so the
        // provider only serves queries.
        assertEquals("vnd.android.cursor.item/vnd.valtania.accountshare", activity.getContentResolver().getType(RECORD));
        ContentValues values = new ContentValues();
        assertThrows(UnsupportedOperationException.class, () -> activity.getContentResolver().insert(RECORD, values));
        assertThrows(UnsupportedOperationException.class, () -> activity.getContentResolver().update(RECORD, values, null, null));
        assertThrows(UnsupportedOperationException.class, () -> activity.getContentResolver().delete(RECORD, null, null));
    }
}
