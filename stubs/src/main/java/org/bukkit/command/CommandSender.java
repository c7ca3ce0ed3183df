package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/**
 * Stand-in for Paper's CommandSender: an Adventure audience, so sendMessage(Component) is
 * Adventure's own.
 */
public interface CommandSender extends Audience {
    boolean hasPermission(String name);
}
