/*
 * Wraps an AlertDialog.Builder whose content is a single EditText. The setters configure the
 * builder, and show builds and displays a dialog from it. The positive button reads the field at
 * click time and passes its text to the listener.
 */
package lib.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * A dialog with a message and one text field; the positive button hands the text on.
 */
public class InputDialog {

    public interface OnInputListener {
        void onInput(String text);
    }

    private final AlertDialog.Builder builder;
    private final EditText input;
    /**
     * Read only when the positive button is clicked, so it may be set before or after
     * setPositiveText.
     */
    private OnInputListener listener;

    public InputDialog(Context context) {
        builder = new AlertDialog.Builder(context);
        input = new EditText(context);
        builder.setView(input);
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void setInputText(String text) {
        input.setText(text);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setNegativeText(String text) {
        // With a null click listener the negative button only closes the dialog.
        builder.setNegativeButton(text, null);
    }

    public void setPositiveText(String text) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onInput(input.getText().toString());
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        this.listener = listener;
    }

    public AlertDialog show() {
        // Each call creates and shows a new dialog from the builder's current settings.
        return builder.show();
    }
}
