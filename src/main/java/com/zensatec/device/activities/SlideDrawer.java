/*
 * Builds a navigation drawer for an AppCompat activity, attached to the given toolbar, with a text
 * header, a device item, a divider, an information item and a sticky disconnect button. Item
 * clicks become local broadcasts with action "Drawer.Action" and an "act" extra naming dashboard,
 * info or close, so the hosting screen reacts through a registered receiver instead of direct
 * calls. build(activity, toolbar) must run before onBackPressed can close the drawer, and the
 * toolbar subtitle follows the clicked item.
 */
package com.zensatec.device.activities;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.zensatec.device.R;

public class SlideDrawer {
    public static final String TAG = "SlideDrawer";
    /**
     * Extra key and action values carried by the broadcasts; receivers filter on
     * DRAWER_INTENT_FILTER and read DRAWER_EXTRA_KEY.
     */
    public static final String DRAWER_EXTRA_KEY = "act";
    public static final String DRAWER_ACTION_DASHBOARD = "dashboard";
    public static final String DRAWER_ACTION_INFO = "info";
    public static final String DRAWER_ACTION_CLOSE = "close";
    public static final String DRAWER_INTENT_FILTER = "Drawer.Action";

    private Drawer drawer;
    private SecondaryDrawerItem disconnectButton;
    private AppCompatActivity owner;
    private Toolbar toolbar;
    /**
     * Subtitle string per click position, where zero means no subtitle, so only positions 1 and 3
     * change the toolbar.
     */
    private int[] titles = new int[4];
    private IDrawerItem[] drawerItems = new IDrawerItem[3];

    /**
     * Returns true when it closed an open drawer, so the caller should skip its own back handling;
     * returns false before build or while the drawer is closed.
     */
    public boolean onBackPressed() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
            return true;
        }
        return false;
    }
    public void build(AppCompatActivity activity, Toolbar oToolbar) {
        owner = activity;
        toolbar = oToolbar;
        build();
    }

    private void build() {
        titles[0] = 0;
        titles[1] = R.string.drawer_device;
        titles[2] = 0;
        titles[3] = R.string.drawer_information;

        drawerItems[0] = new PrimaryDrawerItem().withName(R.string.drawer_device).withIcon(android.R.drawable.ic_menu_manage);
        drawerItems[1] = new DividerDrawerItem();
        drawerItems[2] = new PrimaryDrawerItem().withName(R.string.drawer_information).withIcon(android.R.drawable.ic_menu_info_details);

        // Sticky footer button with its own layout, white text and identifier 300; its background
        // is recoloured on every bind.
        disconnectButton = new SecondaryDrawerItem() {
            @Override
            public void onPostBindView(IDrawerItem drawerItem, View view) {
                super.onPostBindView(drawerItem, view);
                view.setBackgroundColor(owner.getResources().getColor(R.color.button_color));
            }

            @Override
            public int getLayoutRes() {
                return R.layout.widget_drawer;
            }
        }.withTextColor(ContextCompat.getColor(owner, android.R.color.white))
                .withName(R.string.drawer_disconnect)
                .withIdentifier(300)
                .withEnabled(true);

        // Create the AccountHeader
        AccountHeader header = new AccountHeaderBuilder()
                .withActivity(owner)
                .withHeaderBackground(R.color.navigation_bar_background)
                .addProfiles(
                        new ProfileDrawerItem()
                                .withName(owner.getString(R.string.app_name))
                                .withEmail(owner.getString(R.string.app_provider))
                )
                .withProfileImagesClickable(false)
                .withProfileImagesVisible(false)
                .withSelectionListEnabledForSingleProfile(false)
                .withTextColor(owner.getResources().getColor(android.R.color.white)).build();

        // Create the drawer
        drawer = new DrawerBuilder()
                .withActivity(owner)
                .withAccountHeader(header)
                .withToolbar(toolbar)
                .addDrawerItems(drawerItems)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        Log.d(TAG, "Menu position: "+position);
                        // Position -1 maps to close, 1 to dashboard and 3 to information; other
                        // positions send nothing.
                        if (position == -1) {
                            // close
                            broadcastAct(DRAWER_ACTION_CLOSE);
                        } else if (position == 1) {
                            // dashboard
                            broadcastAct(DRAWER_ACTION_DASHBOARD);
                        } else if (position == 3) {
                            // information
                            broadcastAct(DRAWER_ACTION_INFO);
                        }
                        // The bounds check keeps -1 and out-of-range positions from indexing
                        // titles; for example position 3 sets the information subtitle, while
                        // position 2 holds 0 and leaves it unchanged.
                        if (position>=0 && position<titles.length && titles[position]>0) {
                            toolbar.setSubtitle(titles[position]);
                        }
                        // Returning false leaves the drawer's default click handling in place.
                        return false;
                    }
                })
                .addStickyDrawerItems(disconnectButton)
                .withStickyFooterShadow(false)
                .build();

        // Without a support action bar the toggle setup is skipped; with one, the up arrow is
        // replaced by the drawer indicator.
        ActionBar actionBar = owner.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            ActionBarDrawerToggle actionBarDrawerToggle = drawer.getActionBarDrawerToggle();
            actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    private void broadcastAct(String act) {
        Intent intent = new Intent();
        intent.setAction(DRAWER_INTENT_FILTER);
        intent.putExtra(DRAWER_EXTRA_KEY, act);
        // The local broadcast stays inside this app's process; owner must already be set by build.
        LocalBroadcastManager.getInstance(owner).sendBroadcast(intent);
    }
}
