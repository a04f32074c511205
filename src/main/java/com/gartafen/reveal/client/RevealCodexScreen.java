/*
 * Container screen for the codex menu: a 360×240 panel with two clue slots, a reveal button, a
 * status line and the player inventory. The frame is drawn in render before super.render, because
 * renderBg and both background hooks are empty; slot items, the button and labels come from super
 * on top of it. The button sends a reveal payload to the server, and setStatus, called by
 * ClientPayloadBridgeImpl on a sync payload, changes the status text and its colour.
 */
package com.gartafen.reveal.client;

import com.gartafen.reveal.menu.RevealCodexMenu;
import com.gartafen.reveal.network.RevealButtonPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

public class RevealCodexScreen extends AbstractContainerScreen<RevealCodexMenu> {
    /**
     * Button position is relative to the panel origin and added to leftPos/topPos in init.
     */
    public static final int BUTTON_X = 145;
    public static final int BUTTON_Y = 122;
    public static final int BUTTON_WIDTH = 70;
    public static final int BUTTON_HEIGHT = 20;

    private static final ResourceLocation VANILLA_SLOT_SPRITE = ResourceLocation.withDefaultNamespace("container/slot");
    private static final ResourceLocation VANILLA_INVENTORY_TEXTURE = ResourceLocation.withDefaultNamespace("textures/gui/container/inventory.png");
    private static final int SLOT_STEP = 18;
    private static final int CLUE_A_X = 120;
    private static final int CLUE_B_X = 222;
    private static final int CLUE_Y = 58;
    private static final int INV_X = 99;
    private static final int INV_Y = 160;
    private static final int HOTBAR_Y = 218;
    /**
     * Shown until the first status sync arrives.
     */
    private Component status = Component.translatable("message.reveal.put_inputs");
    private boolean statusMatched;
    private RevealButton revealButton;

    public RevealCodexScreen(RevealCodexMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Set before init runs, since AbstractContainerScreen.init centres the panel from
        // imageWidth and imageHeight.
        this.imageWidth = 360;
        this.imageHeight = 240;
    }

    @Override
    protected void init() {
        super.init();
        // Rebuilt on every init, so after a resize it uses the new leftPos/topPos.
        revealButton = new RevealButton(
                leftPos + BUTTON_X,
                topPos + BUTTON_Y,
                BUTTON_WIDTH,
                BUTTON_HEIGHT,
                Component.translatable("button.reveal.reveal"),
                button -> {
                    RevealUi.playButton();
                    PacketDistributor.sendToServer(new RevealButtonPayload());
                }).style(RevealButton.Style.PRIMARY);
        addRenderableWidget(revealButton);
    }

    public void setStatus(Component status, boolean matched) {
        this.status = status;
        this.statusMatched = matched;
    }

    /**
     * Reports the whole panel as one rectangle, so whatever places elements by these areas keeps
     * them off the panel.
     */
    public List<Rect2i> jeiExtraAreas() {
        return List.of(new Rect2i(leftPos, topPos, imageWidth, imageHeight));
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game from pausing while this screen is open.
        return false;
    }

    /**
     * Left empty because the frame is drawn in render instead.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    private void drawInventoryTray(GuiGraphics graphics) {
        // The tray starts 5 pixels left of and 4 above the first inventory slot.
        int x = leftPos + INV_X - 5;
        int y = topPos + INV_Y - 4;
        RevealUi.inventoryTray(graphics, x, y);
    }

    private void drawInventorySlots(GuiGraphics graphics) {
        // Copies the 162×54 slot grid and the 162×18 hotbar row out of the vanilla 256×256
        // inventory texture, one pixel up-left so slot borders surround the item cells.
        graphics.blit(VANILLA_INVENTORY_TEXTURE, leftPos + INV_X - 1, topPos + INV_Y - 1, 7.0F, 83.0F, SLOT_STEP * 9, SLOT_STEP * 3, 256, 256);
        graphics.blit(VANILLA_INVENTORY_TEXTURE, leftPos + INV_X - 1, topPos + HOTBAR_Y - 1, 7.0F, 141.0F, SLOT_STEP * 9, SLOT_STEP, 256, 256);
    }

    private void drawSlot(GuiGraphics graphics, int slotX, int slotY) {
        // The 18×18 slot sprite sits one pixel up-left of the 16×16 item cell.
        graphics.blitSprite(VANILLA_SLOT_SPRITE, leftPos + slotX - 1, topPos + slotY - 1, SLOT_STEP, SLOT_STEP);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates are panel-relative; 128 and 230 are the clue slot x positions plus 8,
        // centring each label over its slot.
        graphics.drawCenteredString(font, title, imageWidth / 2, 24, RevealUi.INK);
        graphics.drawCenteredString(font, Component.translatable("screen.reveal.codex_left_slot"), 128, 39, RevealUi.INK);
        graphics.drawCenteredString(font, Component.translatable("screen.reveal.codex_right_slot"), 230, 39, RevealUi.INK);
        // Green when the inputs matched, brown otherwise.
        int statusColor = statusMatched ? 0xFF2F7D32 : 0xFF5B4128;
        graphics.drawCenteredString(font, status, imageWidth / 2, 106, statusColor);
        graphics.drawString(font, Component.translatable("screen.reveal.inventory"), 96, 149, RevealUi.INK, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: dim the world, draw the frame, then let super draw slots, widgets and
        // labels over it, with the tooltip last so nothing covers it.
        RevealUi.dim(graphics, width, height);
        drawCodexFrame(graphics);
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    private void drawCodexFrame(GuiGraphics graphics) {
        RevealUi.revealWorkbenchPanel(graphics, leftPos, topPos, imageWidth, imageHeight);
        drawSlot(graphics, CLUE_A_X, CLUE_Y);
        drawSlot(graphics, CLUE_B_X, CLUE_Y);
        drawInventoryTray(graphics);
        drawInventorySlots(graphics);
    }

    /**
     * Both background overrides stay empty so the default background and blur never draw over the
     * dim done in render.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The inventory key closes this screen with a book-close sound and is consumed here.
        if (this.minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            RevealUi.playBookClose();
            this.onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
