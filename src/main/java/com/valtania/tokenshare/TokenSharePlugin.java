/*
 * Exposes three JS-callable methods for a shared account record. publish and clear act only on
 * this app's own store, while peek reads the same record from each family package's provider. peek
 * resolves each provider, checks that it belongs to that package and is signed like this app,
 * reads one row, and keeps the newest record with a non-empty dst. The result goes back as an
 * object whose record field is null when nothing qualifies.
 */
package com.valtania.tokenshare;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONObject;

/**
 * TokenShare Capacitor 插件：读写同族 App 间共享的账号记录（见 {@link TokenShareStore}）。
 *
 * <p>暴露方法（JS 经 Capacitor bridge 调 registerPlugin('TokenShare') 拿到）：
 * - publish({ dst, centerUserId, email, updatedAt })：写入本端共享存储
 * - peek()：读取各 App 共享记录中最新的一条
 * - clear()：清除本端共享记录
 */
@CapacitorPlugin(name = "TokenShare")
public class TokenSharePlugin extends Plugin {

    /** peek：依次查询各 App 的 ContentProvider（须属该包且签名与本端一致），返回 updatedAt 最新的一条 record（无则为 null）。 */
    @PluginMethod
    public void peek(PluginCall call) {
        TokenShareStore.Record latest = null;
        PackageManager pm = getContext().getPackageManager();
        for (String packageName : TokenShareStore.FAMILY) {
            Cursor c = null;
            try {
                // The authority is the package name plus ".accountshare", so every listed package
                // is queried the same way, including the current one if it is listed.
                ProviderInfo p = pm.resolveContentProvider(packageName + ".accountshare", 0);
                // Skips a provider that resolves to another package or whose signatures don't
                // match, so an app that only claims the authority is never read.
                if (p == null || !packageName.equals(p.packageName)
                        || pm.checkSignatures(getContext().getPackageName(), packageName) != PackageManager.SIGNATURE_MATCH) continue;
                c = getContext().getContentResolver().query(
                        Uri.parse("content://" + packageName + ".accountshare/record"), null, null, null, null);
                if (c != null && c.moveToFirst()) {
                    // Columns are read by index in TokenShareStore.COLUMNS order; any exception,
                    // such as a missing app or a denied query, is swallowed and the loop moves on.
                    TokenShareStore.Record r = new TokenShareStore.Record(
                            c.getString(0), c.getString(1), c.getString(2), c.getLong(3));
                    // Strict greater-than keeps the first of equal timestamps; e.g. two records
                    // both at 100 leave the one from the earlier package in FAMILY.
                    if (r.dst != null && !r.dst.isEmpty() && (latest == null || r.updatedAt > latest.updatedAt)) latest = r;
                }
            } catch (Exception ignored) {} finally { if (c != null) c.close(); }
        }
        JSObject ret = new JSObject();
        if (latest != null) {
            JSObject rec = new JSObject();
            rec.put("dst", latest.dst);
            rec.put("centerUserId", latest.centerUserId);
            rec.put("email", latest.email);
            rec.put("updatedAt", latest.updatedAt);
            ret.put("record", rec);
        } else {
            ret.put("record", JSONObject.NULL);
        }
        call.resolve(ret);
    }

    /** publish：把账号记录写入共享存储；未给 updatedAt 时用当前时间。 */
    @PluginMethod
    public void publish(PluginCall call) {
        String dst = call.getString("dst");
        if (dst == null || dst.isEmpty()) {
            call.reject("dst required");
            return;
        }
        // A missing or non-numeric value falls back to the current time; e.g. the string "123" is
        // not a Number and is ignored.
        Object updatedAt = call.getData().opt("updatedAt"); // 毫秒时间戳超出 int 时 JSON 解析为 Long
        long ts = updatedAt instanceof Number ? ((Number) updatedAt).longValue() : System.currentTimeMillis();
        TokenShareStore.write(getContext(), new TokenShareStore.Record(
                dst,
                call.getString("centerUserId", ""),
                call.getString("email", ""),
                ts));
        call.resolve();
    }

    /** clear：清除共享记录。 */
    @PluginMethod
    public void clear(PluginCall call) {
        TokenShareStore.clear(getContext());
        call.resolve();
    }
}
