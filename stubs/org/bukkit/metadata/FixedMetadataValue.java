// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/** A metadata value fixed when set. */
public class FixedMetadataValue extends MetadataValue {
    public FixedMetadataValue(Plugin owner, Object value) { super(owner, value); }
}
