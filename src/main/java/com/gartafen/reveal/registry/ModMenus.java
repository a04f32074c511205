/*
 * Registers the codex menu type under the reveal namespace and hooks its deferred register onto
 * the mod event bus.
 */
package com.gartafen.reveal.registry;

import com.gartafen.reveal.menu.RevealCodexMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "reveal");

    /**
     * IMenuTypeExtension.create builds the menu from a factory that also receives the extra buffer
     * sent when the menu opens. RevealCodexMenu::new therefore has to match that constructor
     * shape.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RevealCodexMenu>> REVEAL_CODEX =
            MENUS.register("reveal_codex", () -> IMenuTypeExtension.create(RevealCodexMenu::new));

    private ModMenus() {
    }

    /**
     * Call this once with the mod bus during setup, before REVEAL_CODEX is read.
     */
    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }
}
