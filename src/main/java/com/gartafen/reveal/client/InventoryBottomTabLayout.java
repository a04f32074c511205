/*
 * Places inventory tabs shared by up to three mods in a row under the inventory panel,
 * right-aligned. A mod's tab moves one step left for each mod after it in ORDER that is loaded, so
 * the row stays packed whichever mods are present.
 */
package com.gartafen.reveal.client;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.neoforged.fml.ModList;

public final class InventoryBottomTabLayout {
    public static final String TRS = "trs";
    public static final String TC = "tidalcommission";
    public static final String RE = "reveal";

    public static final int TAB_WIDTH = 22;
    public static final int TAB_HEIGHT = 22;
    public static final int TAB_GAP = 2;
    public static final int TAB_STEP = TAB_WIDTH + TAB_GAP;
    public static final int RIGHT_INSET = 2;

    /**
     * Left-to-right order of the tabs; later entries sit further right.
     */
    private static final String[] ORDER = { TRS, TC, RE };

    private InventoryBottomTabLayout() {
    }

    /**
     * Counts loaded mods after the given one in ORDER; an id not in ORDER throws.
     */
    public static int slotsToRight(String selfModId) {
        int selfIndex = -1;
        for (int i = 0; i < ORDER.length; i++) {
            if (ORDER[i].equals(selfModId)) {
                selfIndex = i;
                break;
            }
        }

        if (selfIndex < 0) {
            throw new IllegalArgumentException("Unknown inventory tab owner: " + selfModId);
        }

        int count = 0;
        for (int i = selfIndex + 1; i < ORDER.length; i++) {
            if (ModList.get().isLoaded(ORDER[i])) {
                count++;
            }
        }

        return count;
    }

    public static int rightmostX(InventoryScreen screen) {
        // Example: guiLeft 100 and xSize 176 give 100 + 176 - 2 - 22 = 252.
        return screen.getGuiLeft() + screen.getXSize() - RIGHT_INSET - TAB_WIDTH;
    }

    public static int x(InventoryScreen screen, String selfModId) {
        // With the example above, "trs" with both later mods loaded lands at 252 - 2 * 24 = 204;
        // "reveal" is last in ORDER and always takes the rightmost spot.
        return rightmostX(screen) - slotsToRight(selfModId) * TAB_STEP;
    }

    public static int y(InventoryScreen screen) {
        // The row hangs directly below the panel's bottom edge.
        return screen.getGuiTop() + screen.getYSize();
    }
}
