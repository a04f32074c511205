// Stand-in for Minecraft 1.21.1's LocalPlayer (not the real class): the client's copy of a server player. On the
// integrated stand-in server it shares that player's inventory and abilities.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile(), serverPlayer.getInventory(), serverPlayer.getAbilities());
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        launcher.Out.line("[sound " + sound.location() + "]");
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        launcher.Out.line((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    /** Tells the server to close the open menu, as the close-container packet does. */
    public void closeContainer() {
        serverPlayer.closeContainer();
    }
}
