/*
 * Supplies the Android pieces Robolectric lacks and plays the page's side of the Capacitor bridge.
 * start() registers a WebView package and then builds MainActivity through its full lifecycle.
 * call() needs an activity from start(): it posts a plugin message to the bridge's JavaScript
 * interface, drains every looper so the plugin can answer, and parses the answer from the last
 * script evaluated on the WebView. Tests list the ServiceWorkerController shadow in their @Config.
 */
package com.raltefen.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** What Robolectric lacks of the host, and the page's side of the bridge. */
public final class Host {
    private Host() {}

    /**
     * Replaces getInstance with a controller whose settings getter returns null and whose client
     * setter ignores its argument, so startup code can reach a service worker controller.
     */
    @Implements(ServiceWorkerController.class)
    public static class ShadowServiceWorkerController {
        @Implementation
        protected static ServiceWorkerController getInstance() {
            return new ServiceWorkerController() {
                @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
                @Override public void setServiceWorkerClient(ServiceWorkerClient client) {}
            };
        }
    }

    /** Starts MainActivity as Android launches it. */
    public static MainActivity start() {
        // The WebView shadow has no current WebView package until one is set, so it is set before
        // the activity is built.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "130.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        // setup() drives create, start, resume and visible, so the bridge and its WebView exist
        // when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Calls a TokenShare method as the page does; returns the answer. */
    public static JSONObject call(MainActivity activity, String method, String options) throws Exception {
        WebView webView = activity.getBridge().getWebView();
        MessageHandler bridge = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        // callbackId reuses the method name, and options is pasted in raw, so it must be JSON
        // object text; call(a, "peek", "{}") posts
        // {"callbackId":"peek","pluginId":"TokenShare","methodName":"peek","options":{}}.
        bridge.postMessage("{\"callbackId\":\"" + method + "\",\"pluginId\":\"TokenShare\",\"methodName\":\""
                + method + "\",\"options\":" + options + "}");
        // Plugin work may run on background loopers; the main looper is idled again afterwards so
        // that anything they post back runs before the answer is read.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The answer's JSON is taken from between the first '(' and the last ')' of the script, so
        // "f({...})" yields "{...}".
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }
}
