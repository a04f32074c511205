// Stand-in for Minecraft 1.21.1's MinecraftServer (not the real class): the integrated singleplayer server, hosted by
// one player; anyone else who joins is a guest, as on a world opened to LAN.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);
    private final ResourceManager resourceManager;
    private final String hostName;

    public MinecraftServer(ResourceManager resourceManager, String hostName) {
        this.resourceManager = resourceManager;
        this.hostName = hostName;
    }

    public boolean isSingleplayerOwner(GameProfile profile) {
        return profile.getName().equals(hostName);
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
