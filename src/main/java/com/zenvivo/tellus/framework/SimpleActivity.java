/*
 * Base activity for a page made of one fragment under a custom title bar. onCreate inflates
 * getLayoutId, makes its Toolbar the support action bar, recolors it in night mode, sets the title
 * and, on a first start, adds getFragment to fragmentContainer. Titles reach titleText through
 * onTitleChanged, and the helpers set the side buttons, full screen and the return to the launcher
 * screen.
 */
package com.zenvivo.tellus.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvivo.tellus.R;

/**
 * 单 Fragment 页面的基类：布局里的标题栏作为 support action bar，getFragment 放入 fragmentContainer。
 */
public abstract class SimpleActivity extends AppCompatActivity {

    public abstract Fragment getFragment();

    public abstract String getTitleName();

    /**
     * The layout must contain titleBar (a Toolbar), titleText and rightButton (TextViews),
     * leftButton (an ImageView) and fragmentContainer, which onCreate and the helpers cast and
     * use.
     */
    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window's own action bar is dropped so the layout's title bar can take its place,
        // whichever AppCompat theme the manifest gives.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView, so the call above has to stay
        // first.
        setContentView(getLayoutId());
        Toolbar titleBar = (Toolbar) findCachedView(R.id.titleBar);
        setSupportActionBar(titleBar);
        // The Toolbar's own title is hidden; titleText shows the title instead, through
        // onTitleChanged.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (isDarkTheme()) {
            titleBar.setBackgroundColor(getResources().getColor(R.color.titleBarDarkBG));
            ((TextView) findCachedView(R.id.titleText)).setTextColor(getResources().getColor(R.color.titleTextDark));
            ((TextView) findCachedView(R.id.rightButton)).setTextColor(getResources().getColor(R.color.titleTextDark));
        }
        setTitle(getTitleName());
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // commitNow adds the fragment synchronously, so it is attached before onCreate
            // returns.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, getFragment())
                    .commitNow();
        }
    }

    /**
     * The title set by setTitle (here or by the fragment) is shown in the title bar.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        TextView titleText = (TextView) findCachedView(R.id.titleText);
        // Null when no layout is set yet or the layout has no titleText; the activity still keeps
        // the title.
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public View findCachedView(int viewId) {
        // Looks the view up again on every call; nothing is stored.
        return findViewById(viewId);
    }

    /**
     * True in night mode, where the title bar is dark and needs light icons.
     */
    public boolean isDarkTheme() {
        // uiMode keeps its night bits under UI_MODE_NIGHT_MASK (0x30): for uiMode 0x21, 0x21 &
        // 0x30 is 0x20, which is UI_MODE_NIGHT_YES.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public void setLeftButton(int icon, View.OnClickListener listener) {
        ImageView leftButton = (ImageView) findCachedView(R.id.leftButton);
        leftButton.setImageResource(icon);
        leftButton.setOnClickListener(listener);
        leftButton.setVisibility(View.VISIBLE);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        TextView rightButton = (TextView) findCachedView(R.id.rightButton);
        rightButton.setText(text);
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the right button of the title bar.
     */
    public void setRightButtonVisibility(int visibility) {
        findCachedView(R.id.rightButton).setVisibility(visibility);
    }

    public void hideStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        // Both the window flag and the system UI flag are set, and the OR keeps the decor view's
        // other system UI flags.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Brings the app's launcher screen back to the top with the index and closes this one.
     */
    public void navigateToRoot(int index) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            // If the launcher activity is already in this task, CLEAR_TOP closes the activities
            // above it and SINGLE_TOP hands it the intent through onNewIntent instead of
            // recreating it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        // This activity finishes even when the package has no launch intent.
        finish();
    }
}
