/*
 * A listener that declares no event handlers and keeps no state.
 */
package valdarel.deepwater.listeners;

import valdarel.deepwater.Deepwater;

import org.bukkit.event.Listener;

public class TreasureListener implements Listener {
    public TreasureListener(Deepwater plugin) {}
}
