// Stand-in for the Minecraft server API: the stand-in server's console, not part of the real API.
package standin;

import org.bukkit.command.CommandSender;

/** The console as a command sender: holds every permission, sees messages as plain lines. */
public class ConsoleSender implements CommandSender {
    @Override public void sendMessage(String message) { Host.print(message); }
    @Override public boolean hasPermission(String node) { return true; }
    @Override public boolean isOp() { return true; }
    @Override public String getName() { return "CONSOLE"; }
}
