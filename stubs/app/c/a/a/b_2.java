package c.a.a;

/**
 * Stand-in for the status-bar library's bar-hiding option, which is obfuscated and not served:
 * which system bar to hide.
 */
public enum b_2 {
    FLAG_HIDE_STATUS_BAR
}
