// Stand-in for NeoForge 21.1's RegisterMenuScreensEvent (not the real class): maps menu types to screen
// constructors, which the stand-in uses when a server player opens a menu.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;

public class RegisterMenuScreensEvent extends Event {
    private static final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> menuType,
            MenuScreens.ScreenConstructor<M, U> factory) {
        SCREENS.put(menuType, factory);
    }

    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> Screen create(M menu, Inventory inventory, Component title) {
        MenuScreens.ScreenConstructor<M, ?> factory = (MenuScreens.ScreenConstructor<M, ?>) SCREENS.get(menu.getType());
        // An unregistered menu type throws here, while Minecraft's MenuScreens only logs a warning
        // and opens no screen.
        if (factory == null) {
            throw new IllegalStateException("No screen registered for menu " + menu.getClass().getSimpleName());
        }
        return factory.create(menu, inventory, title);
    }
}
