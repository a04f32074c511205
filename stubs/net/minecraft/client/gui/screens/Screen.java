// Stand-in for Minecraft 1.21.1's Screen (not the real class): widget lists, focus, input routing and the init/render/close lifecycle.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen implements Renderable, GuiEventListener {
    /**
     * A flag set through setShiftDown, unlike vanilla, which reads the live state of the shift
     * keys.
     */
    private static boolean shiftDown;

    protected final Component title;
    public int width;
    public int height;
    protected Font font;
    protected Minecraft minecraft;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.title = title;
    }

    public static boolean hasShiftDown() {
        return shiftDown;
    }

    /** Set by the launcher for a line that asks for shift. */
    public static void setShiftDown(boolean down) {
        shiftDown = down;
    }

    /** Called on every open; NeoForge then posts ScreenEvent.Init.Post so mods can add widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        setFocused(null);
        init();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this));
    }

    protected void init() {
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        addEventWidget(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) {
            renderables.remove(renderable);
        }
        children.remove(listener);
    }

    /** Used by ScreenEvent.Init.addListener. */
    public void addEventWidget(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) {
            renderables.add(renderable);
        }
        children.add(listener);
    }

    public void setFocused(GuiEventListener listener) {
        if (focused == listener) {
            return;
        }
        if (focused != null) {
            focused.setFocused(false);
        }
        if (listener != null) {
            listener.setFocused(true);
        }
        focused = listener;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBlurredBackground(partialTick);
    }

    protected void renderBlurredBackground(float partialTick) {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void removed() {
    }

    /** The first child that takes the click gets focus (after its own click handling ran). */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                // Vanilla also marks the screen as dragging on a left click; no dragging state
                // exists here.
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Always false here; vanilla ends dragging and forwards the release to the child under the
        // mouse.
        return false;
    }

    /** Goes to the first child under the mouse, as vanilla's getChildAt does. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.isMouseOver(mouseX, mouseY)) {
                return child.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
            }
        }
        return false;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
    }

    /** Escape closes; then the focused child; then Tab (Shift+Tab backwards) cycles focus over visible, active widgets. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here; vanilla first asks shouldCloseOnEsc, which a screen can
        // override to stay open.
        if (keyCode == 256) {
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        // Tab cycles in child order only; vanilla also moves focus with the arrow keys.
        if (keyCode == 258) {
            List<GuiEventListener> focusable = new ArrayList<>();
            for (GuiEventListener child : children) {
                if (child instanceof AbstractWidget widget && widget.visible && widget.active) {
                    focusable.add(child);
                }
            }
            if (!focusable.isEmpty()) {
                int current = focusable.indexOf(focused);
                int next;
                if (hasShiftDown()) {
                    next = current <= 0 ? focusable.size() - 1 : current - 1;
                } else {
                    next = current < 0 || current == focusable.size() - 1 ? 0 : current + 1;
                }
                setFocused(focusable.get(next));
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }
}
