package lib.common.view.dialog;

/**
 * The look of a library dialog, as the theme it is built with.
 */
public enum DialogStyle {
    DEFAULT(android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

    public final int theme;

    DialogStyle(int theme) {
        this.theme = theme;
    }
}
