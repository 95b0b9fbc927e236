package com.zensatec.device.standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zensatec.device.ket.KnobView;
import com.zensatec.device.poses.PoseChatView;
import com.zensatec.device.widget.DeviceItemView;
import com.zensatec.widgets.WaveView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part of the start commands (not app code): prints what a screen under Robolectric shows, its
 * title, the texts of its visible views (the action bar's among them; list rows one a line,
 * switches with their state, spinners with their choice, the pager's device rows with their link,
 * its knob, chart and wave), and the dialog and the new toast on top of it.
 */
public class ScreenPrinter {

    private static Toast lastToast;

    public static String print(Activity activity) {
        StringBuilder out = new StringBuilder();
        CharSequence title = activity.getActionBar() != null ? activity.getActionBar().getTitle() : activity.getTitle();
        out.append("=== ").append(activity.getClass().getSimpleName()).append(": ").append(title).append('\n');
        printView(activity.getWindow().getDecorView(), out, "");
        return printOverlays(out);
    }

    /** One view's texts (a page of the pager), with the dialog and the new toast on top of it. */
    public static String print(View view) {
        StringBuilder out = new StringBuilder();
        printView(view, out, "");
        return printOverlays(out);
    }

    private static String printOverlays(StringBuilder out) {
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ShadowAlertDialog shadow = org.robolectric.Shadows.shadowOf((AlertDialog) dialog);
            out.append("dialog: ").append(shadow.getTitle()).append(" | ").append(shadow.getMessage());
            View custom = shadow.getView();
            if (custom instanceof EditText) {
                out.append(" | input: ").append(((EditText) custom).getText());
            }
            out.append('\n');
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    /** A group of plain views (a title and its value, a dashboard) is printed on one line. */
    private static boolean isRow(ViewGroup group) {
        if (group.getChildCount() < 2) {
            return false;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewGroup) {
                return false;
            }
        }
        return true;
    }

    private static void printView(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof DeviceItemView) {
            DeviceItemView row = (DeviceItemView) view;
            out.append(indent).append("row: ").append(row.getDevice().getDisplayName()).append(" | ").append(row.getDevice().mac)
                    .append(row.getDevice().isConnected() ? " | online" : " | offline").append(row.isSelected() ? " (selected)" : "").append('\n');
            return;
        }
        if (view instanceof KnobView) {
            out.append(indent).append(String.format("(knob: value %.2f, target %.2f, reserve arc %.2f)\n",
                    ReflectionHelpers.getField(view, "value"), ReflectionHelpers.getField(view, "targetValue"),
                    ReflectionHelpers.getField(view, "timeoutFraction")));
        } else if (view instanceof PoseChatView) {
            out.append(indent).append("(hourly chart)\n");
        } else if (view instanceof WaveView) {
            out.append(indent).append(ReflectionHelpers.getField(view, "animator") != null ? "(wave running)\n" : "(wave stopped)\n");
        }
        if (view instanceof Spinner) {
            out.append(indent).append('[').append(((Spinner) view).getSelectedItem()).append("]\n");
            return;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                printView(list.getAdapter().getView(i, null, list), row, "");
                out.append(indent).append("row ").append(i).append(": ").append(row.toString().trim().replace("\n", " | ")).append('\n');
            }
            return;
        }
        if (view instanceof ViewFlipper) {
            ViewFlipper flipper = (ViewFlipper) view;
            printView(flipper.getCurrentView(), out, indent);
            return;
        }
        if (view instanceof ViewGroup && isRow((ViewGroup) view)) {
            StringBuilder row = new StringBuilder();
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printView(group.getChildAt(i), row, "");
            }
            String line = row.toString().trim().replace("\n", group.getChildCount() == 2 ? ": " : " | ");
            if (line.length() > 0) {
                out.append(indent).append(line).append('\n');
            }
            return;
        }
        if (view instanceof CompoundButton) {
            out.append(indent).append(((CompoundButton) view).isChecked() ? "[on]" : "[off]")
                    .append(view.isEnabled() ? "" : " (disabled)").append('\n');
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(indent).append(text).append('\n');
            }
        } else if (view instanceof ProgressBar) {
            out.append(indent).append("progress ").append(((ProgressBar) view).getProgress()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printView(group.getChildAt(i), out, indent);
            }
        }
        if (view.getContentDescription() != null && !(view instanceof TextView) && view.getContentDescription().length() > 0) {
            out.append(indent).append("(").append(view.getContentDescription()).append(")\n");
        }
    }
}
