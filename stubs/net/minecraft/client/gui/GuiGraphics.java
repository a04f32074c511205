// Stand-in for Minecraft 1.21.1's GuiGraphics (not the real class): draws nothing, records text, items and tooltips in screen coordinates.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /**
     * One recorded draw. kind is "text", "item", "tooltip" or "image" (an icon-sized blit, 16 x 16 or smaller; larger
     * art is not recorded); x, y and width are in screen pixels.
     */
    public record Drawn(String kind, String text, int x, int y, int width) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();
    private int[] scissor;

    public PoseStack pose() {
        return pose;
    }

    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        if (width <= 16 && height <= 16) {
            record("image", texture.toString(), pose.toScreenX(x), pose.toScreenY(y), pose.toScreenWidth(width), pose.toScreenWidth(height));
        }
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissor = new int[] {x1, y1, x2, y2};
    }

    public void disableScissor() {
        scissor = null;
    }

    /** Records a draw at its visible top-left: inside the scissor box, or not at all when wholly outside it. */
    private void record(String kind, String text, int x, int y, int width, int height) {
        if (scissor != null) {
            if (x + width <= scissor[0] || y + height <= scissor[1] || x >= scissor[2] || y >= scissor[3]) {
                return;
            }
            x = Math.max(x, scissor[0]);
            y = Math.max(y, scissor[1]);
        }
        drawn.add(new Drawn(kind, text, x, y, width));
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return recordText(font, text.getString(), x, y);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return recordText(font, text.text(), x, y);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        String string = text.getString();
        recordText(font, string, centerX - font.width(string) / 2, y);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        String id = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        if (stack.getCount() > 1) {
            id += " x" + stack.getCount();
        }
        record("item", id, pose.toScreenX(x), pose.toScreenY(y), pose.toScreenWidth(16), pose.toScreenWidth(16));
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        recordTooltip(lines, x, y);
    }

    /** Records tooltip lines (a line's text is split on '\n') where vanilla puts them: 12 right of and 12 above the anchor, 10 px apart. */
    public void recordTooltip(List<Component> lines, int x, int y) {
        int row = 0;
        for (Component line : lines) {
            for (String part : line.getString().split("\n", -1)) {
                int localY = y - 12 + row * 10;
                drawn.add(new Drawn("tooltip", part, pose.toScreenX(x + 12), pose.toScreenY(localY),
                        pose.toScreenWidth(part.length() * Font.CHAR_WIDTH)));
                row++;
            }
        }
    }

    private int recordText(Font font, String text, int x, int y) {
        int width = font.width(text);
        if (!text.isEmpty()) {
            record("text", text, pose.toScreenX(x), pose.toScreenY(y), pose.toScreenWidth(width), pose.toScreenWidth(8));
        }
        return x + width;
    }
}
