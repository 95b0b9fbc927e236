package c.a.a;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for the status-bar library (obfuscated, not served), with only the members the app
 * calls: a(boolean) asks for full screen, a(b_2) names the bar to hide, j() applies them to the
 * window flags and g() to the decor view, so the status bar really goes away.
 */
public class i {
    private final Activity activity;
    private boolean fullScreen;
    private b_2 hidden;

    public i(Activity activity) {
        this.activity = activity;
    }

    public i a(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public i a(b_2 bar) {
        this.hidden = bar;
        return this;
    }

    public void j() {
        if (fullScreen || hidden == b_2.FLAG_HIDE_STATUS_BAR) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void g() {
        if (hidden == b_2.FLAG_HIDE_STATUS_BAR) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
