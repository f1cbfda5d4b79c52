/*
 * Keeps one process-wide registry of icon buttons and click listeners that plugins register
 * through the host interface. Entries are keyed by UUID, so adding one with an existing id
 * replaces it in place, and removing drops the first match. The static side serves the host UI:
 * getItems hands out the button list, and getListener wraps the host's own item-click handler so
 * plugin listeners see each click first. removeItems swaps in fresh empty lists when PluginManager
 * tears plugins down.
 */
package com.solroren.sw.SWE.plugin;

import android.widget.AdapterView;

import com.solroren.sw.pluginApi.IIconButton;
import com.solroren.sw.pluginApi.IMainBoardController;
import com.solroren.sw.pluginApi.OnClickListener;

import java.util.ArrayList;
import java.util.UUID;

public class MainboardController implements IMainBoardController {


    /**
     * Created eagerly when the class loads; every static helper below reads this instance's lists.
     */
    private static MainboardController mController = new MainboardController();

    private ArrayList<IIconButton> mButtons = new ArrayList<>();
    private ArrayList<OnClickListener> mListeners = new ArrayList<>();

    private MainboardController() {

    }

    public static MainboardController get() {
        return mController;
    }

    @Override
    public void addItem(IIconButton ib) {
        // Linear scan by UUID; a match keeps the button's position, e.g. with [A, B], adding B'
        // with B's id gives [A, B'] instead of appending.
        for(int i = 0; i < mButtons.size(); i++) {
            if(mButtons.get(i).getId().compareTo(ib.getId()) == 0) {
                mButtons.set(i, ib);
                return;
            }
        }
        mButtons.add(ib);
    }

    @Override
    public void removeItem(UUID uid) {
        // Only the first button with this id is removed; an unknown id leaves the list unchanged.
        for(int i = 0; i < mButtons.size(); i++) {
            if(mButtons.get(i).getId().compareTo(uid) == 0) {
                mButtons.remove(i);
                return;
            }
        }

    }

    @Override
    public void setClickListener(OnClickListener listener) {
        // Same upsert rule as addItem, so a replaced listener keeps its place in the order that
        // getListener tries them.
        for(int i = 0; i < mListeners.size(); i++) {
            if(mListeners.get(i).getId().compareTo(listener.getId()) == 0) {
                mListeners.set(i, listener);
                return;
            }
        }
        mListeners.add(listener);

    }

    @Override
    public void removeClickListener(UUID uid) {
        for(int i = 0; i < mListeners.size(); i++) {
            if(mListeners.get(i).getId().compareTo(uid) == 0) {
                mListeners.remove(i);
                return;
            }
        }

    }

    public static ArrayList<IIconButton> getItems() {
            // Returns the internal list itself rather than a copy.
            return mController.mButtons;
    }

    public static AdapterView.OnItemClickListener getListener(final AdapterView.OnItemClickListener listener) {
            // Listeners are asked in registration order; the first to return true consumes the
            // click and the wrapped host listener is skipped, otherwise the host listener runs.
            return (parent, view, position, id) -> {
                for(OnClickListener onClickListener : mController.mListeners) {
                    if(onClickListener.onClick(parent, view, position, id)) {
                        return;
                    }
                }
                listener.onItemClick(parent, view, position, id);
            };
    }

    public static void removeItems() {
        // Assigns new lists instead of clearing the old ones.
        mController.mButtons = new ArrayList<>();
        mController.mListeners = new ArrayList<>();
    }
}
