// Stand-in for Minecraft 1.21.1's Tooltip (not the real class): holds the hover message a widget shows.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    /** The message as tooltip lines; GuiGraphics.recordTooltip splits each line's text on '\n'. */
    public List<Component> lines() {
        return List.of(message);
    }
}
