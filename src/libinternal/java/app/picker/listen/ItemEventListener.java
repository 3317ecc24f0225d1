/*
 * A callback that receives one ItemEvent per notification.
 */
package app.picker.listen;

import v4.ItemEvent;

public interface ItemEventListener {
    void onItemEvent(ItemEvent event);
}
