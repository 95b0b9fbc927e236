/*
 * Shows modal AlertDialogs for text input, confirmation, picking from a list, a one-button notice
 * and a yes/no choice, and turns each button press into a call on a small callback interface.
 * Every public method builds its dialog and hands it to showDialog. showDialog keeps the currently
 * shown dialog in one static field and dismisses it before showing the next, so a new prompt
 * replaces an older one instead of stacking on it. Closing a dialog with the back key calls none
 * of the callbacks.
 */
package com.zensatec.device.global;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

public class Messager {

    public interface InputCallback {
        public void input(String value);
    }

    public interface ConfirmCallback {
        public void confirm();
    }

    public interface SelectCallback {
        public void select(int position);
    }

    public interface SimpleCallback {
        void call();
    }

    public interface YesNoCallback {
        public void onYes();

        public void onNo();
    }

    /**
     * Shared by all methods; holds the dialog most recently shown by showDialog until that dialog
     * is dismissed or replaced.
     */
    private static AlertDialog lastDialog;

    /**
     * Dismisses any dialog still showing before the new one, so at most one dialog from this class
     * stays up. The dismiss listener clears the field however the dialog closes: button, back key
     * or dismiss(), unless a newer dialog has taken the field by then.
     */
    private static void showDialog(AlertDialog dialog){
        if(lastDialog != null ) {
            lastDialog.dismiss();
            lastDialog = null;
        }

        Messager.lastDialog = dialog;
        lastDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (Messager.lastDialog == dialog) {
                    Messager.lastDialog = null;
                }
            }
        });

        lastDialog.show();
    }

    /**
     * title becomes the dialog's message, and the title bar shows a fixed string. defaultValue
     * prefills the field, and the filter caps typed or pasted text at 32 characters.
     */
    public static void processInput(Context context,  String title, String defaultValue, final InputCallback callback) {
        final EditText input = new EditText(context);
        input.setText(defaultValue);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("GOB Kit")
                .setMessage(title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();
                        // With an empty field, OK closes the dialog without calling the callback,
                        // so the caller gets the same silence as after Cancel.
                        if(value == null || value.isEmpty()) {
                            return;
                        }

                        callback.input(value);
                    }
                })
                .create();

        showDialog(dialog);
    }

    /**
     * Only the positive button reaches the callback; No and the back key close the dialog
     * silently.
     */
    public static void processConfirm(Context context, String title, String message, final ConfirmCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.confirm();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create();

        showDialog(dialog);
    }

    /**
     * Back or a touch outside closes the list with no call (setCancelable(true)). Otherwise which
     * is the index into options, so tapping the second entry passes 1.
     */
    public static void processSelect(Context context, String title, String[] options, final SelectCallback callback) {
        AlertDialog dialog =new AlertDialog.Builder(context)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(true)
                .setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.select(which);
                    }
                })
                .create();

        showDialog(dialog);
    }

    /**
     * The only button is the positive one. callback may be null, and it runs only on that button,
     * not when the dialog is cancelled.
     */
    public static void processShow( Context context, String title, String message, final SimpleCallback callback) {

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the shared field before the callback runs, so a dialog the
                        // callback opens through showDialog finds no earlier dialog to dismiss,
                        // and this one closes on its own.
                        Messager.lastDialog = null;
                        if(callback != null) {
                            callback.call();
                        }
                    }
                })
                .create();

        showDialog(dialog);
    }

    /**
     * Exactly one of onYes or onNo runs per button press. Cancelling with the back key calls
     * neither.
     */
    public static void processYesNo(Context context, String title, String message, final YesNoCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onYes();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        callback.onNo();
                    }
                })
                .create();

        showDialog(dialog);
    }
}
