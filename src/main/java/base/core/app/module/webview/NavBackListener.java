/*
 * Click listener that passes a click on its view to the activity's handleBack, the same call
 * FullScreenBackListener makes.
 */
package base.core.app.module.webview;

import android.view.View;

import com.zenvivo.tellus.module.webview.CommonWebViewActivity;

public final class NavBackListener implements View.OnClickListener {
    final CommonWebViewActivity activity;

    /**
     * The title bar's left button: web history first, then the activity closes.
     */
    public final void onClick(View view) {
        this.activity.handleBack();
    }

    public NavBackListener(CommonWebViewActivity activity) {
        this.activity = activity;
    }

}
