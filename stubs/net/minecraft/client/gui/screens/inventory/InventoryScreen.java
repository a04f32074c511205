// Stand-in for Minecraft 1.21.1's InventoryScreen (not the real class): the survival inventory panel (176x166) with an empty menu, so mods can hang widgets on it.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        super(new InventoryMenu(), player.getInventory(), Component.translatable("container.crafting"));
        this.imageWidth = 176;
        this.imageHeight = 166;
        this.titleLabelX = 97;
        this.titleLabelY = 8;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
