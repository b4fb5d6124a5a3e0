// Stand-in for EssentialsX's com.earth2me.essentials.IEssentials (the real plug-in is not served here).
package com.earth2me.essentials;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** The EssentialsX plug-in as other plug-ins see it. */
public interface IEssentials extends Plugin {
    User getUser(Player base);
}
