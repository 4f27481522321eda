/*
 * Runs the resource-pack merge when the console enters the rpmerge command; input from any other
 * sender, or under any other label, does nothing. Returning true in every case keeps Bukkit from
 * printing the command's usage text.
 */
package net.fenbevio.gartia.rpcombiner;

import java.security.NoSuchAlgorithmException;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;

public class Commands implements CommandExecutor {
    private static RPCombiner rpcombiner;
    public Commands(RPCombiner instance) {
        rpcombiner = instance;

    }
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (sender instanceof ConsoleCommandSender) {
            // The switch tests the alias that was typed, not the command's registered name.
            switch (label) {
                case "rpmerge":
                    try {
                        rpcombiner.RPCombine();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
        return true;
    }
}
