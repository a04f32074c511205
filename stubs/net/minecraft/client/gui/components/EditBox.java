// Stand-in for Minecraft 1.21.1's EditBox (not the real class): a one-line text field; typing appends, Backspace deletes the last character.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    private boolean canConsumeInput() {
        return visible && active && isFocused();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') {
            return false;
        }
        // Appends at the end; vanilla inserts at the cursor, replacing any selection.
        if (value.length() < maxLength) {
            value += codePoint;
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only Backspace is handled, always at the end; vanilla also handles Delete, arrows, Home,
        // End and clipboard keys.
        if (keyCode == 259) {
            if (!value.isEmpty()) {
                value = value.substring(0, value.length() - 1);
            }
            return true;
        }
        return false;
    }

    /** Draws the value where vanilla does; a focused box gets a trailing "_" cursor. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        String shown = isFocused() ? value + "_" : value;
        graphics.drawString(font, Component.literal(shown), getX() + 4, getY() + (getHeight() - 8) / 2, active ? 0xE0E0E0 : 0x707070, true);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
