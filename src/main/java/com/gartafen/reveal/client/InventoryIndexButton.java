/*
 * Adds a tab button under the player inventory screen that plays a book sound and asks the server
 * to open an interface, telling it whether Shift was held. Only a 4-pixel sliver of the tab shows
 * until the mouse is over it, when it slides down into full view over 180 ms and slides back when
 * the mouse leaves. Its position is recomputed from InventoryBottomTabLayout on every render and
 * every hover test, so it follows the panel when the screen moves or resizes.
 */
package com.gartafen.reveal.client;

import com.gartafen.reveal.network.RequestOpenInterfacePayload;
import com.gartafen.reveal.registry.ModItems;

import java.time.Duration;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.network.PacketDistributor;

final class InventoryIndexButton {
    /**
     * COLLAPSED_HEIGHT plus EXTENSION equals the 22-pixel tab height.
     */
    private static final int COLLAPSED_HEIGHT = 4;
    private static final int EXTENSION = 18;
    private static final long SLIDE_DURATION_MS = 180L;
    /**
     * Caps one frame's time step so a long stall does not make the tab jump open.
     */
    private static final long MAX_FRAME_DELTA_MS = 50L;

    private InventoryIndexButton() {
    }

    static void onScreenInit(ScreenEvent.Init.Post event) {
        // Every other screen is left untouched.
        if (!(event.getScreen() instanceof InventoryScreen screen)) {
            return;
        }

        Component tooltip = Component.translatable("tooltip.reveal.open_index")
                .append("\n")
                .append(Component.translatable("tooltip.reveal.shift_open_codex").withStyle(ChatFormatting.GRAY));

        Button button = Button.builder(
                        Component.empty(),
                        ignored -> {
                            RevealUi.playBookOpen();
                            // Shift is read at click time; the tooltip ties it to opening the
                            // codex instead of the index.
                            PacketDistributor.sendToServer(new RequestOpenInterfacePayload(Screen.hasShiftDown()));
                        }
                )
                .createNarration(ignored -> Component.translatable("button.reveal.open_index"))
                .tooltip(Tooltip.create(tooltip))
                .bounds(InventoryBottomTabLayout.x(screen, InventoryBottomTabLayout.RE),
                        InventoryBottomTabLayout.y(screen),
                        InventoryBottomTabLayout.TAB_WIDTH,
                        InventoryBottomTabLayout.TAB_HEIGHT)
                .build(builder -> new IndexTabButton(builder, screen));
        button.setTooltipDelay(Duration.ofMillis(220L));
        event.addListener(button);
    }

    private static final class IndexTabButton extends Button {
        private final ItemStack icon = new ItemStack(ModItems.INDEX_BOOK.get());
        private final InventoryScreen parent;
        /**
         * Starts at construction, so the first frame measures from creation, limited by
         * MAX_FRAME_DELTA_MS.
         */
        private long lastFrameAt = Util.getMillis();
        private float extension;

        private IndexTabButton(Builder builder, InventoryScreen parent) {
            super(builder);
            this.parent = parent;
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            updatePosition();
            updateExtension();
            // Example: extension 9 gives a visible height of 13 and an offset of -9, so the tab is
            // drawn 9 pixels up and its bottom 13 rows show.
            int extensionPixels = Math.round(extension);
            int visibleHeight = COLLAPSED_HEIGHT + extensionPixels;
            int offsetY = extensionPixels - EXTENSION;

            // The scissor clips drawing to the visible strip below the panel, hiding the part of
            // the tab shifted upward.
            graphics.enableScissor(getX(), getY(), getX() + getWidth(), getY() + visibleHeight);
            graphics.pose().pushPose();
            graphics.pose().translate(0.0F, offsetY, 0.0F);
            drawVanillaTab(graphics, getX(), getY());
            graphics.renderItem(icon, getX() + 3, getY() + 3);
            graphics.pose().popPose();
            graphics.disableScissor();
        }

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            // Moving first keeps the hit area where the tab is drawn; that area is the full tab
            // size even while only the sliver shows, which lets hovering below the sliver open it.
            updatePosition();
            return super.isMouseOver(mouseX, mouseY);
        }

        private void updatePosition() {
            setX(InventoryBottomTabLayout.x(parent, InventoryBottomTabLayout.RE));
            setY(InventoryBottomTabLayout.y(parent));
        }

        private void updateExtension() {
            long now = Util.getMillis();
            // Elapsed time is held between 0 and 50 ms, guarding against clock steps backwards as
            // well as long pauses.
            long elapsed = Math.min(MAX_FRAME_DELTA_MS, Math.max(0L, now - lastFrameAt));
            lastFrameAt = now;
            // EXTENSION pixels over SLIDE_DURATION_MS is 0.1 px per ms: a 16 ms frame moves 1.6
            // px, and the capped 50 ms moves 5 px.
            float step = elapsed * EXTENSION / (float) SLIDE_DURATION_MS;
            extension = isHovered() ? Math.min(EXTENSION, extension + step) : Math.max(0.0F, extension - step);
        }

        /**
         * Draws a 22-pixel-tall tab from filled rectangles: dark outline narrowing at the bottom,
         * lighter face when hovered, white top and left highlight, grey right and bottom shadow.
         */
        private void drawVanillaTab(GuiGraphics graphics, int x, int y) {
            int width = getWidth();
            int face = isHovered() ? 0xFFD2D2D2 : 0xFFC6C6C6;
            graphics.fill(x, y, x + width, y + 20, 0xFF373737);
            graphics.fill(x + 1, y + 20, x + width - 1, y + 21, 0xFF373737);
            graphics.fill(x + 2, y + 21, x + width - 2, y + 22, 0xFF373737);
            graphics.fill(x + 1, y + 1, x + width - 1, y + 19, face);
            graphics.fill(x + 2, y + 19, x + width - 2, y + 20, face);
            graphics.fill(x + 1, y + 1, x + width - 1, y + 2, 0xFFFFFFFF);
            graphics.fill(x + 1, y + 2, x + 2, y + 19, 0xFFFFFFFF);
            graphics.fill(x + width - 2, y + 2, x + width - 1, y + 19, 0xFF555555);
            graphics.fill(x + 2, y + 19, x + width - 2, y + 20, 0xFF555555);
            graphics.fill(x + 3, y + 20, x + width - 3, y + 21, 0xFF8B8B8B);
        }
    }
}
