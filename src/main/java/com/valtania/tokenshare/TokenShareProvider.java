/*
 * Serves this app's stored record as a read-only cursor and ignores the URI path, projection and
 * selection. Each query builds a fresh cursor from TokenShareStore, with one row or none when no
 * dst is stored, and every write operation throws.
 */
package com.valtania.tokenshare;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * TokenShare 共享 ContentProvider：把本端 SharedPreferences 中的记录
 * （dst + centerUserId + email + updatedAt）以只读方式对外暴露。
 */
public class TokenShareProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Needs no setup, because each query reads storage itself.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Uses the shared column list, so peek can read the values by index 0 to 3.
        MatrixCursor c = new MatrixCursor(TokenShareStore.COLUMNS);
        TokenShareStore.Record r = TokenShareStore.read(getContext());
        if (r != null) c.addRow(new Object[]{ r.dst, r.centerUserId, r.email, r.updatedAt });
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd.valtania.accountshare";
    }

    // 只读：不开放经 ContentResolver 写入
    @Override public Uri insert(Uri uri, ContentValues values) { throw new UnsupportedOperationException("read-only"); }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { throw new UnsupportedOperationException("read-only"); }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { throw new UnsupportedOperationException("read-only"); }
}
