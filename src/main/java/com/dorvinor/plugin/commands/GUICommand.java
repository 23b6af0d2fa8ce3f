/*
 * Handles a player command by opening the plugin's main menu through the GUI object the plugin
 * exposes. When that object is absent, it lists the separate /dhordes subcommands instead.
 */
package com.dorvinor.plugin.commands;

import com.dorvinor.DorviNorPlugin;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * GUICommand - Command handler for opening the Divine Hordes GUI
 * Provides /dhordes command to access the main menu interface
 */
public class GUICommand implements CommandExecutor {
    
    private final DorviNorPlugin plugin;
    
    public GUICommand(DorviNorPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-players such as the console get an error, because the menu can only be opened for a
        // Player.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players.");
            return true;
        }
        
        Player player = (Player) sender;
        
        // Open the main GUI menu
        if (plugin.getDorviNorGUI() != null) {
            plugin.getDorviNorGUI().openGUI(player);
        } else {
            player.sendMessage(ChatColor.RED + "❌ GUI system is not available!");
            player.sendMessage(ChatColor.YELLOW + "Use individual commands instead:");
            player.sendMessage(ChatColor.GRAY + "• /dhordes status - Check event status");
            player.sendMessage(ChatColor.GRAY + "• /dhordes change - Change offering");
            player.sendMessage(ChatColor.GRAY + "• /dhordes teleport - Teleport to chest");
            player.sendMessage(ChatColor.GRAY + "• /dhordes help - Show all commands");
        }
        
        // Returning true in every branch tells Bukkit the command was handled, so Bukkit never
        // prints the command's usage text.
        return true;
    }
}
