/*
 * Shows a web page in a BridgeWebView: the arguments CONTENT_URL and TITLE_NAME give the page and
 * the activity title, and a WebViewJsBridge stays attached from onViewCreated to onDestroyView.
 */
package base.core.app.module.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.user.webview.WebViewJsBridge;

import com.zenvivo.common.jsbridge.BridgeWebView;
import com.zenvivo.tellus.R;

/**
 * 网页页面：在 BridgeWebView 中打开 CONTENT_URL，TITLE_NAME 作为页面标题，并挂上 jsBradge。
 */
public class WebViewFragment extends Fragment {

    private final WebViewJsBridge jsBridge = new WebViewJsBridge();
    private BridgeWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (BridgeWebView) view.findViewById(R.id.webView);
        // Attached before any URL loads, so the bridge is in place for the first page.
        jsBridge.attach(webView, getActivity());
        Bundle arguments = getArguments();
        // Missing arguments give null; a null or empty URL leaves the view blank, and a null title
        // leaves the activity's title unchanged.
        String url = arguments != null ? arguments.getString("CONTENT_URL") : null;
        String title = arguments != null ? arguments.getString("TITLE_NAME") : null;
        // The activity shows this title in its title bar (SimpleActivity.onTitleChanged).
        if (title != null && getActivity() != null) {
            getActivity().setTitle(title);
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        // Detached while the WebView is still alive; the WebView is then destroyed before the
        // fragment's view goes.
        jsBridge.detach(webView);
        webView.destroy();
        super.onDestroyView();
    }
}
