// Stand-in for Minecraft 1.21.1's ClientLevel (not the real class): the client's view of the integrated server's world.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(true);
        this.serverLevel = serverLevel;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    @Override
    public long getDayTime() {
        return serverLevel.getDayTime();
    }
}
