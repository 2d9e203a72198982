/*
 * Confirm-button click handler. If a confirm listener is set, it receives the builder's from-type,
 * and the fragment is then dismissed whether or not a listener exists.
 */
package app.ui.dialog;

import android.view.View;

import com.zenvivo.common.widget.dialog.CommonDialogFragment;

public final class ConfirmClickListener implements View.OnClickListener {
    final CommonDialogFragment fragment;

    public final void onClick(View view) {
        BaseDialogFragment.ConfirmListener listener = this.fragment.getConfirmListener();
        if (listener != null) {
            String fromType = CommonDialogFragment.getDialogBuilder(this.fragment).getFromType();
            listener.onConfirm(fromType);
        }

        this.fragment.dismiss();
    }

    public ConfirmClickListener(CommonDialogFragment fragment) {
        this.fragment = fragment;
    }

}
