package com.zensatec.device.common;

/**
 * How a page asks its host to show another page, by index.
 */
public interface PageListener {
    void onSelectPage(int pageIndex);
}
