/*
 * Click listener that passes a click on its view to the activity's handleBack; it holds the
 * activity strongly for as long as the view keeps the listener.
 */
package base.core.app.module.webview;

import android.view.View;

import com.zenvivo.tellus.module.webview.CommonWebViewActivity;

public final class FullScreenBackListener implements View.OnClickListener {
    final CommonWebViewActivity activity;

    /**
     * The back view shown in full screen goes back like the title bar's left button.
     */
    public final void onClick(View view) {
        this.activity.handleBack();
    }

    public FullScreenBackListener(CommonWebViewActivity activity) {
        this.activity = activity;
    }

}
