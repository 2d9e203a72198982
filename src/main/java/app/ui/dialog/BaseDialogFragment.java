/*
 * Base class for full-screen dialog fragments. Subclasses supply a layout id, set up their views
 * in initViews and release them in onDestroyContent. onCreate applies a light device-default
 * theme. onCreateView inflates the layout and then configures the dialog window: no title,
 * outside-touch cancel, a background color and dark status-bar icons. onStart stretches the window
 * over the whole screen. Click handlers read the confirm and cancel listeners through the getters.
 */
package app.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.ui.util.StatusBarUtils;

import com.hexin.personal.common.R;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Set through setConfirmListener; this class has no setter for cancelListener, so callers
     * assign that public field directly.
     */
    public ConfirmListener confirmListener;
    public CancelListener cancelListener;
    public interface ConfirmListener {
        void onConfirm(String source);
    }

    public interface CancelListener {
        void onCancel(String source);
    }

    public final void setConfirmListener (ConfirmListener dialogConfirmListener) {
        this.confirmListener = dialogConfirmListener;
    }



    public final CancelListener getCancelListener() {
        return this.cancelListener;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // A layout id of 0 skips inflation, and the fragment then returns a null view.
        if (getLayoutId() != 0) {
            view = inflater.inflate(this.getLayoutId(), container, false);
        }
        // setupWindow requests FEATURE_NO_TITLE. It must be requested before content is added,
        // which happens after onCreateView returns.
        setupWindow();
        return view;
    }


    public void onStart() {
        super.onStart();
        // MATCH_PARENT for both width and height, so the dialog fills the screen.
        this.getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }


    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.initViews();
    }

    public final ConfirmListener getConfirmListener() {
        return this.confirmListener;
    }

    /**
     * Defaults to false, so a tap outside does not cancel; subclasses override this to allow it.
     */
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    /**
     * Reads getDialog() without a null check, so the dialog must already exist when this runs.
     */
    public final void setupWindow() {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().setCanceledOnTouchOutside(this.isCanceledOnTouchOutside());
        // Replaces the default window background with the dialogBG color resource.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.dialogBG)));
        StatusBarUtils.setDialogDarkStatusBar(getDialog());
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void onDestroyContent();

    /**
     * The subclass cleanup runs after the framework has torn down the view.
     */
    public void onDestroyView() {
        super.onDestroyView();
        this.onDestroyContent();
    }

}
