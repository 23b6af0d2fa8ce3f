// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

/** A loaded plug-in. */
public interface Plugin {
    String getName();
    Logger getLogger();
    boolean isEnabled();
    File getDataFolder();
}
