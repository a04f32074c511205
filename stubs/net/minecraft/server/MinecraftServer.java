// Stand-in for Minecraft 1.21.1's MinecraftServer (not the real class): the integrated singleplayer server.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);
    private final ResourceManager resourceManager;

    public MinecraftServer(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    public boolean isSingleplayer() {
        return true;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ServerLevel overworld() {
        return overworld;
    }
}
