// Stand-in for the Paper API: a player the server may have seen.
package org.bukkit;

public interface OfflinePlayer {
    /** Null for a player the server has never seen. */
    String getName();
}
