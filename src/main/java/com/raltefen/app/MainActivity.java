/*
 * Hosts the app's web content in a Capacitor bridge activity: it registers the TokenShare plugin
 * before the bridge is built, then pins the web view's text zoom and turns off overscroll.
 */
package com.raltefen.app;

import android.os.Bundle;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;
import com.valtania.tokenshare.TokenSharePlugin;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 注册 TokenShare 插件（须在 super.onCreate 之前）
        registerPlugin(TokenSharePlugin.class);
        super.onCreate(savedInstanceState);
        WebView webView = getBridge().getWebView();
        // 页面缩放锁定 100%，不随系统文字大小放大
        webView.getSettings().setTextZoom(100);
        // 禁用越界滚动效果（OVER_SCROLL_NEVER）
        webView.setOverScrollMode(android.view.View.OVER_SCROLL_NEVER);
    }
}
