/*
 * Keeps a single account record in a private SharedPreferences file and defines the package list
 * and column names that the plugin and provider share. write overwrites all four keys in one edit,
 * read rebuilds the record and treats a missing or empty dst as no record, and clear removes every
 * key. Writes use apply, so they reach disk asynchronously but are visible to read in this process
 * at once.
 */
package com.valtania.tokenshare;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * TokenShare 共享存储：把账号记录（dst + centerUserId + email + updatedAt）
 * 存入固定的 SharedPreferences，并经 ContentProvider（见 TokenShareProvider）暴露给同族 App 读取。
 */
public final class TokenShareStore {
    private TokenShareStore() {}

    /** 固定 SharedPreferences 名。 */
    private static final String PREFS = "tokenshare";
    /** 同族 App 包名（ContentProvider authority 前缀）。 */
    public static final String[] FAMILY = { "com.gamecenter.app", "com.raltefen.app", "com.ainovel.app" };
    /** ContentProvider 暴露列。 */
    public static final String[] COLUMNS = { "dst", "centerUserId", "email", "updatedAt" };

    /** 共享账号记录。 */
    public static final class Record {
        public final String dst;
        public final String centerUserId;
        public final String email;
        public final long updatedAt;      // 发布时间戳（用于取最新）

        public Record(String dst, String centerUserId, String email, long updatedAt) {
            this.dst = dst;
            this.centerUserId = centerUserId;
            this.email = email;
            this.updatedAt = updatedAt;
        }
    }

    /** 读本端共享存储中的记录；无 dst 则返回 null。 */
    public static Record read(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Keys absent from the file fall back to empty strings and 0, so the record still reads
        // back with all fields set.
        String dst = sp.getString("dst", null);
        if (dst == null || dst.isEmpty()) return null;
        return new Record(
            dst,
            sp.getString("centerUserId", ""),
            sp.getString("email", ""),
            sp.getLong("updatedAt", 0L)
        );
    }

    /**
     * Does no validation itself; publish rejects an empty dst before calling this, and read would
     * report such a record as absent.
     */
    public static void write(Context context, Record rec) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString("dst", rec.dst)
            .putString("centerUserId", rec.centerUserId)
            .putString("email", rec.email)
            .putLong("updatedAt", rec.updatedAt)
            .apply();
    }

    /** 清除共享记录。 */
    public static void clear(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
