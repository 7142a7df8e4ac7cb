/*
 * Keeps a lazily created map from each SupportMenuItem to its MenuItemWrapperICS, so wrapping one
 * item repeatedly yields one wrapper. clear empties the maps, and removeGroup and removeItem drop
 * cached wrappers by group id or item id. Sub menus are passed through unwrapped and never cached.
 */
package menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenuItem;

/**
 * Caches one wrapper per SupportMenuItem, so wrapping the same item twice returns the same object.
 */
abstract class BaseMenuWrapper {

    private SimpleArrayMap menuItemMap;
    private SimpleArrayMap subMenuMap;

    final Context context;

    BaseMenuWrapper(Context context) {
        this.context = context;
    }

    /**
     * Items that are not SupportMenuItem are returned unchanged. The map is created on first use.
     */
    final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
            if (this.menuItemMap == null) {
                this.menuItemMap = new SimpleArrayMap();
            }
            MenuItem menuItem2 = (MenuItem) this.menuItemMap.get(menuItem);
            if (menuItem2 != null) {
                return menuItem2;
            }
            MenuItem wrapper = new MenuItemWrapperICS(this.context, supportMenuItem);
            // The wrapper is cached under the item itself, so the next call for the same item
            // returns this wrapper.
            this.menuItemMap.put(supportMenuItem, wrapper);
            return wrapper;
        }
        return menuItem;
    }

    final SubMenu wrapSubMenu(SubMenu subMenu) {
        return subMenu;
    }

    final void clear() {
        SimpleArrayMap itemMap = this.menuItemMap;
        if (itemMap != null) {
            itemMap.clear();
        }
        SimpleArrayMap subMap = this.subMenuMap;
        if (subMap != null) {
            subMap.clear();
        }
    }

    final void removeGroup(int groupId) {
        if (menuItemMap == null) {
            return;
        }
        for (int i = 0; i < menuItemMap.size(); i++) {
            if (((SupportMenuItem) menuItemMap.keyAt(i)).getGroupId() == groupId) {
                menuItemMap.removeAt(i);
                // removeAt shifts later entries down, so the index steps back to test the entry
                // that moved into this slot.
                i--;
            }
        }
    }

    final void removeItem(int id) {
        if (menuItemMap == null) {
            return;
        }
        for (int i = 0; i < menuItemMap.size(); i++) {
            if (((SupportMenuItem) menuItemMap.keyAt(i)).getItemId() == id) {
                // Stops after the first matching entry, so any further entry with the same id
                // stays cached.
                menuItemMap.removeAt(i);
                return;
            }
        }
    }
}
