/*
 * Client wiring: registers the codex screen for its menu type on the mod bus and sends every
 * screen-init event from the game bus to the inventory tab code. init must be given the mod event
 * bus.
 */
package com.gartafen.reveal.client;

import com.gartafen.reveal.registry.ModMenus;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class RevealClient {
    private RevealClient() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener(RevealClient::registerScreens);
        // Screen events are posted on the NeoForge game bus, not the mod bus.
        NeoForge.EVENT_BUS.addListener(RevealClient::onScreenInit);
    }

    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.REVEAL_CODEX.get(), (menu, inventory, title) -> new RevealCodexScreen(menu, inventory, title));
    }

    private static void onScreenInit(ScreenEvent.Init.Post event) {
        InventoryIndexButton.onScreenInit(event);
    }
}
