package com.gartafen.reveal.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Button drawn with the book button art. The style is kept for the caller's intent; the selected tab is drawn with
 * the hover look.
 */
public class RevealButton extends Button {
    private Style style = Style.DEFAULT;
    private boolean selected;

    public RevealButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    public RevealButton style(Style style) {
        this.style = style;
        return this;
    }

    public RevealButton selected(boolean selected) {
        this.selected = selected;
        return this;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        boolean hover = active && isHovered() || style == Style.TAB && selected;
        // Buttons no larger than 32 x 28 use the square art, as in IndexBookScreen.
        RevealUi.bookButton(graphics, Minecraft.getInstance().font, getX(), getY(), getWidth(), getHeight(),
                getMessage(), active, hover, getWidth() <= 32 && getHeight() <= 28);
    }

    public enum Style {
        DEFAULT,
        PRIMARY,
        COMPACT,
        DANGER,
        GHOST,
        TAB
    }
}
