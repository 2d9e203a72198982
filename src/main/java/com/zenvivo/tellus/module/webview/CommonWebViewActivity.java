/*
 * Shows a web page in a WebViewFragment, driven by extras that Companion.launch packs into the
 * intent. getFragment copies those extras into the public fields and passes only the URL and title
 * on to the fragment. initFullScreen reads url, so it has an effect only after getFragment has
 * run. The back key and handleBack both move back through the web view's history while it has any;
 * otherwise they call finish. finish reports the page's url and fromTag over the "webViewGoBack"
 * channel method. Every view lookup goes through findCachedView.
 */
package com.zenvivo.tellus.module.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import app.lib.common.AppHolder;
import app.ui.util.JsonUtils;
import app.ui.util.StringUtils;
import app.flutter.channel.CommonMethodChannelManager;
import base.core.app.module.webview.FullScreenBackListener;
import base.core.app.module.webview.NavBackListener;
import app.user.webview.WebViewClickListener;
import base.core.app.module.webview.WebViewFragment;

import com.zenvivo.common.jsbridge.BridgeWebView;
import com.zenvivo.hwq.R;
import com.zenvivo.tellus.R.id;
import com.zenvivo.tellus.flutter.config.WebViewSpecialEnum;
import com.zenvivo.tellus.framework.SimpleActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CommonWebViewActivity extends SimpleActivity {
    public static final Companion Companion = new Companion();
    /**
     * Maps view id to View; it stays null until the first findCachedView call creates it.
     */
    public HashMap viewCache;
    public HashMap<?, ?> param;
    public String url;
    public String rightText;
    /**
     * -1 stands for "no tag" and is the same default used in getFragment and finish.
     */
    public Integer fromTag = Integer.valueOf(-1);

    @Override
    public void finish() {
        // The activity finishes first and then reports. With url never set and no FROM_TAG extra,
        // the JSON carries url "" and fromTag -1.
        super.finish();
        Map args = new HashMap();
        String currentUrl = url;
        args.put("url", currentUrl != null ? currentUrl : "");
        args.put("fromTag", fromTag != null ? fromTag : Integer.valueOf(-1));
        CommonMethodChannelManager.Companion.getInstance().invokeStringMethod("webViewGoBack", JsonUtils.toJson(args));
    }

    @Override
    public Fragment getFragment() {
        url = getIntent().getStringExtra("CONTENT_URL");
        fromTag = Integer.valueOf(getIntent().getIntExtra("FROM_TAG", -1));
        rightText = getIntent().getStringExtra("RIGHTTEXT");
        Serializable paramExtra = getIntent().getSerializableExtra("PARAM");
        // An absent PARAM extra, or one that is not a HashMap, leaves param null.
        param = (HashMap) (paramExtra instanceof HashMap ? paramExtra : null);
        String title = getIntent().getStringExtra("TITLE_NAME");
        Fragment fragment = new WebViewFragment();
        Bundle arguments = new Bundle();
        // rightText, fromTag and param stay on the activity; the fragment receives only the URL
        // and title.
        arguments.putString("CONTENT_URL", url);
        arguments.putString("TITLE_NAME", title);
        fragment.setArguments(arguments);
        return fragment;
    }

    public final HashMap<?, ?> getParam() {
        return param;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * Steps the web view back one page. Then, for the two SettingFailedPage tags, it also calls
     * navigateToRoot(0). The tags are compared by enum ordinal, so launch callers must pass
     * ordinal() as fromTag.
     */
    public final void goBack() {
        ((BridgeWebView) findCachedView(id.webView)).goBack();
        if ((fromTag != null) && (fromTag.intValue() == WebViewSpecialEnum.SettingFailedPage.ordinal()) ||
            (fromTag != null) && (fromTag.intValue() == WebViewSpecialEnum.SettingFailedPageBackGotoRoot.ordinal())) {
            navigateToRoot(0);
        }
    }

    /**
     * Follows the same rule as onKeyDown: page history first, and otherwise finish, which also
     * sends webViewGoBack.
     */
    public final void handleBack() {
        if (((BridgeWebView) findCachedView(id.webView)).canGoBack()) {
            goBack();
        } else {
            finish();
        }
    }

    public final Integer getFromTag() {
        return fromTag;
    }

    public final void initFullScreen() {
        // With an empty url nothing runs here, and the back image keeps whatever visibility the
        // layout gave it.
        if (StringUtils.isNotEmpty(url)) {
            // Boolean.valueOf(String) is true only for "true" in any letter case. So
            // "?fullScreen=TRUE" turns full screen on, while "fullScreen=1" or a missing parameter
            // turns it off.
            Boolean fullScreen = Boolean.valueOf(Uri.parse(url).getQueryParameter("fullScreen"));
            boolean turnFullScreen = (fullScreen != null ? fullScreen.booleanValue() : false);
            if (turnFullScreen) {
                ActionBar localActionBar = getSupportActionBar();
                if (localActionBar != null) {
                    localActionBar.hide();
                }
                // With the action bar hidden, the layout's back image becomes the visible way back
                // and is wired to FullScreenBackListener.
                hideStatusBar();
                ImageView back = (ImageView) findCachedView(id.back);
                back.setVisibility(View.VISIBLE);
                ((ImageView) findCachedView(id.back)).setOnClickListener(new FullScreenBackListener(this));
            } else {
                ImageView back = (ImageView) findCachedView(id.back);
                back.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFullScreen();
        // The back icon is picked by theme; the listener is the same either way.
        setLeftButton(isDarkTheme() ? R.drawable.icon_back : R.drawable.ic_back,
            new NavBackListener(this));
        // A right button is added only when a RIGHTTEXT extra with text was passed.
        if (!TextUtils.isEmpty(rightText)) {
            setRightButton(rightText, new WebViewClickListener(this));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is taken over only when the web view has history. Otherwise, or when event
        // is null, the default handling runs.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
            && ((BridgeWebView) findCachedView(id.webView)).canGoBack()) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public String getTitleName() {
        // Returns an empty title.
        return "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    public static final class Companion {
        /**
         * isClearTop only decides whether FLAG_ACTIVITY_NEW_TASK is added; no other flag is set.
         * The intent is built on the application context, and nothing starts when context is null.
         */
        public final void launch(Context context, String url, String titleName, boolean isClearTop, int fromTag,
            String rightText, HashMap<?, ?> param) {
            Intent intent = new Intent(AppHolder.getApplication(), CommonWebViewActivity.class);
            if (isClearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.putExtra("CONTENT_URL", url);
            intent.putExtra("TITLE_NAME", titleName);
            intent.putExtra("FROM_TAG", fromTag);
            intent.putExtra("RIGHTTEXT", rightText);
            intent.putExtra("PARAM", param);
            if (context != null) {
                context.startActivity(intent);
            }

        }

        public Companion() {
        }
    }

    @Override
    public View findCachedView(int viewId) {
        // The cache is created lazily, on the first lookup.
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(viewId);
        // A lookup that finds nothing is stored as null. Because get then returns null again,
        // later calls repeat findViewById.
        if (view == null) {
            view = findViewById(viewId);
            viewCache.put(viewId, view);
        }

        return view;
    }

}
