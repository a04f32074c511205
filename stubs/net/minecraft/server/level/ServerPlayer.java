// Stand-in for Minecraft 1.21.1's ServerPlayer (not the real class): chat, permissions and menus of a player on
// the integrated server. A menu it opens is shown to the console's client when that client is this player.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int permissionLevel;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(server.overworld(), profile, null, null);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return server.overworld();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public void sendSystemMessage(Component message) {
        launcher.Out.line((isClientPlayer() ? "[chat] " : "[chat to " + getGameProfile().getName() + "] ") + message.getString());
    }

    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        if (isClientPlayer()) {
            Minecraft.getInstance().setScreen(RegisterMenuScreensEvent.create(menu, getInventory(), provider.getDisplayName()));
        }
        return OptionalInt.of(containerCounter);
    }

    /** Closes the open menu: the menu's removed hook runs with this player. */
    public void closeContainer() {
        if (containerMenu != null) {
            AbstractContainerMenu menu = containerMenu;
            containerMenu = null;
            menu.removed(this);
        }
    }

    /** True when the console's client plays as this player; only that client is connected. */
    public boolean isClientPlayer() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && minecraft.player.serverPlayer() == this;
    }
}
