/*
 * Wires the mod together when the loader constructs it with the mod event bus. The config is
 * loaded, then items, creative tabs and menus are registered on that bus, and payloads are
 * registered when the bus fires its payload event. Client setup runs only on a client. Game-bus
 * listeners then add the commands, a reload listener for the story export, starter items at login
 * and the unlock triggers.
 */
package com.gartafen.reveal;

import com.gartafen.reveal.client.RevealClient;
import com.gartafen.reveal.data.RevealConfig;
import com.gartafen.reveal.data.StoryDatabase;
import com.gartafen.reveal.network.RevealNetwork;
import com.gartafen.reveal.registry.ModCreativeTabs;
import com.gartafen.reveal.registry.ModItems;
import com.gartafen.reveal.registry.ModMenus;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Entry point: loads the config, registers the mod's content and payloads, and subscribes the game-bus handlers.
 */
@Mod("reveal")
public final class Reveal {
    public Reveal(IEventBus modBus) {
        RevealConfig.load();
        ModItems.register(modBus);
        ModCreativeTabs.register(modBus);
        ModMenus.register(modBus);
        modBus.addListener(RevealNetwork::registerPayloads);
        // Guarded by the physical side, so a dedicated server never calls RevealClient.init.
        if (FMLEnvironment.dist.isClient()) {
            RevealClient.init(modBus);
        }
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> RevealCommands.register(event.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent.class, event -> event.addListener(StoryDatabase.DEFAULT_EXPORT_LISTENER));
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> RevealGameLogic.giveStarterItems(event.getEntity()));
        // For each of these four listeners, the event type is taken from its method's parameter
        // type.
        NeoForge.EVENT_BUS.addListener(UnlockTriggerHandler::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(UnlockTriggerHandler::onAdvancementEarned);
        NeoForge.EVENT_BUS.addListener(UnlockTriggerHandler::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(UnlockTriggerHandler::onPlayerLoggedOut);
    }
}
