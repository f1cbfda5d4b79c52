/*
 * A single process-wide instance holds the plugin view items for the GPS settings page, in the
 * order they were added. addItem replaces an item with the same UUID in its old position, and
 * removeItem drops the matching item. getItems returns the live list. removeItems puts a new empty
 * list in its place, so a list obtained earlier keeps the old items.
 */
package com.solroren.sw.SWE.plugin;

import com.solroren.sw.pluginApi.ISettingsBoardController;
import com.solroren.sw.pluginApi.IViewItem;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The views plugins add to the GPS settings page. An item with an id already present takes
 * the old one's place.
 */
public class GpsSettingsController implements ISettingsBoardController.IGpsSettingsController {

    private static final GpsSettingsController sController = new GpsSettingsController();

    private ArrayList<IViewItem> mItems = new ArrayList<>();

    private GpsSettingsController() {
    }

    static GpsSettingsController get() {
        return sController;
    }

    @Override
    public void addItem(IViewItem item) {
        for (int i = 0; i < mItems.size(); i++) {
            // UUID compareTo returns 0 only for equal ids.
            if (mItems.get(i).getId().compareTo(item.getId()) == 0) {
                mItems.set(i, item);
                return;
            }
        }
        mItems.add(item);
    }

    @Override
    public void removeItem(UUID id) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getId().compareTo(id) == 0) {
                // addItem never adds a second item with the same id, so removing the first match
                // removes that id completely.
                mItems.remove(i);
                return;
            }
        }
    }

    public static ArrayList<IViewItem> getItems() {
        return sController.mItems;
    }

    static void removeItems() {
        sController.mItems = new ArrayList<>();
    }
}
