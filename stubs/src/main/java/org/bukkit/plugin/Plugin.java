// Stand-in for the Paper API (Deepwater's calls only): a plug-in as others see it.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    String getName();
    boolean isEnabled();
    Logger getLogger();
    File getDataFolder();
}
