// Stand-in for the Paper API (Deepwater's calls only): the handlers of an event type. The stand-in
// plugin manager keeps them itself.
package org.bukkit.event;

public class HandlerList {
}
