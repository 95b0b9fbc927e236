/*
 * Template for pager pages. onCreateView inflates and binds getLayoutId, and onDestroyView unbinds
 * it. The pager's notifyActive records the state and passes it on to setActive only while the view
 * exists. onViewCreated replays a pending activation, so a page made active before its view was
 * created still gets setActive(true). Subclasses react to being shown or hidden by overriding
 * setActive.
 */
package com.zensatec.device.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zensatec.widgets.TitleBar;

/**
 * A page of the pager: inflates and binds getLayoutId(), and hears through setActive whether it is
 * the shown page. An activation that comes before the view exists is applied once it does.
 */
public abstract class BaseFragment extends Fragment implements ActivatableFragment {

    private PageListener pageListener;
    private Unbinder unbinder;
    /**
     * Last value from notifyActive; it is kept while the view is gone so it can be replayed.
     */
    private boolean active;

    protected abstract int getLayoutId();

    protected int getTitleId() {
        return 0;
    }

    public void setPageListener(PageListener listener) {
        pageListener = listener;
    }

    protected PageListener getPageListener() {
        return pageListener;
    }

    public TitleBar getTitleBar() {
        // Returns null before the view exists or when the page declares no title id (0).
        return getView() == null || getTitleId() == 0 ? null : (TitleBar) getView().findViewById(getTitleId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a pending true is replayed; an inactive page gets no setActive(false) when its view
        // is created.
        if (active) {
            setActive(true);
        }
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public final void notifyActive(boolean active) {
        this.active = active;
        // Without a view the state is only recorded, and onViewCreated applies it later.
        if (getView() != null) {
            setActive(active);
        }
    }

    protected void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    protected void showMessage(String message) {
        toast(message);
    }

    protected void toast(String text) {
        // getActivity() is null once the fragment is detached, and the toast is then skipped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
