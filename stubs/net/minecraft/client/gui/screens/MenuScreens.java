// Stand-in for Minecraft 1.21.1's MenuScreens (not the real class): only the ScreenConstructor interface menus register (U bounded by Screen alone, so an implicitly typed lambda infers).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MenuScreens {
    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }
}
