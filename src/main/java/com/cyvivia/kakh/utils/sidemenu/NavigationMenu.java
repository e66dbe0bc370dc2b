/*
 * Finds the activity's DrawerLayout and menu button, makes the button toggle the right-side
 * drawer, and then builds a NavigationDrawer to fill and wire the drawer contents. create() looks
 * views up by id, so it must be called after the activity's content view is set.
 */
package com.cyvivia.kakh.utils.sidemenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.cyvivia.kakh.R;

//create navigation menu
//handle to open and close drawer

public class NavigationMenu {
    private Activity activity;

    public NavigationMenu(Activity activity) {
        this.activity = activity;
    }

    public NavigationMenu create() {
        DrawerLayout navigation_menu = activity.findViewById(R.id.navigation_menu);
        View imgMenu = activity.findViewById(R.id.imgMenu);
        imgMenu.setOnClickListener(v -> {
            // If the drawer is open, every drawer is closed; otherwise the right one is opened.
            if (navigation_menu.isDrawerOpen(Gravity.RIGHT))
                navigation_menu.closeDrawers();
            else
                navigation_menu.openDrawer(Gravity.RIGHT);
        });

        new NavigationDrawer(activity, navigation_menu);

        return this;
    }
}
