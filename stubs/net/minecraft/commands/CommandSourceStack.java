// Stand-in for Minecraft 1.21.1's CommandSourceStack (not the real class): a command run by a player; its answers
// go to that player's chat.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public Entity getEntity() {
        return player;
    }

    public boolean hasPermission(int level) {
        return player.hasPermissions(level);
    }

    public MinecraftServer getServer() {
        return player.getServer();
    }

    /**
     * broadcastToOps is ignored here; the game can also tell other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        player.sendSystemMessage(message.get());
    }

    /**
     * Sent uncoloured here; the game shows failures in red.
     */
    public void sendFailure(Component message) {
        player.sendSystemMessage(message);
    }
}
