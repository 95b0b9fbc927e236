/*
 * Collects a title, an item list, a listener, a window gravity and a theme through setters, and
 * builds the AlertDialog only in show. Each show therefore reflects the fields as they stand at
 * that moment. A tap passes the item's position and its text to the listener.
 */
package lib.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import lib.common.view.dialog.DialogStyle;

/**
 * A dialog listing items; picking one hands its index and text on and closes the dialog.
 */
public class ListPickerDialog {

    public interface OnItemPickListener {
        void onItemPicked(int index, String item);
    }

    private final Context context;
    private CharSequence title;
    private List<String> items = new ArrayList<>();
    private OnItemPickListener listener;
    /**
     * 0 leaves the window's own gravity in place; show applies any other value.
     */
    private int gravity;
    private DialogStyle style = DialogStyle.DEFAULT;

    public ListPickerDialog(Context context) {
        this.context = context;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setOnItemPickListener(OnItemPickListener listener) {
        this.listener = listener;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setStyle(DialogStyle style) {
        this.style = style;
    }

    public AlertDialog show() {
        AlertDialog dialog = new AlertDialog.Builder(context, style.theme)
                .setTitle(title)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // which is the tapped position in the array built at show time;
                            // items.get looks its text up in the current list.
                            listener.onItemPicked(which, items.get(which));
                        }
                    }
                })
                .create();
        if (gravity != 0) {
            // The window exists once create has run, which is why the gravity is set between
            // create and show.
            dialog.getWindow().setGravity(gravity);
        }
        dialog.show();
        return dialog;
    }
}
