package com.zensatec.device.common;

/**
 * A page that the pager tells when it becomes the shown page and when it stops being it.
 */
public interface ActivatableFragment {
    void notifyActive(boolean active);
}
