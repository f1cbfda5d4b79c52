package com.solroren.sw.pluginApi;

import java.util.UUID;

/**
 * The main board as the plugins see it: buttons and click listeners, each known by its id.
 */
public interface IMainBoardController {

    void addItem(IIconButton button);

    void removeItem(UUID id);

    void setClickListener(OnClickListener listener);

    void removeClickListener(UUID id);
}
