package org.bukkit.command;

import java.util.List;

/**
 * Stand-in for Paper's Command: what the server calls to run or complete a command line.
 */
public abstract class Command {
    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String label, String[] args);
}
