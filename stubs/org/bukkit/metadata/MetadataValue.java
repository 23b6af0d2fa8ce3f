// Stand-in for the Minecraft server API: written from the plug-in's own calls, not the real API.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/** A value attached to an entity under a key by one plug-in. */
public class MetadataValue {
    private final Plugin owner;
    private final Object value;

    public MetadataValue(Plugin owner, Object value) { this.owner = owner; this.value = value; }

    public Plugin getOwningPlugin() { return owner; }
}
