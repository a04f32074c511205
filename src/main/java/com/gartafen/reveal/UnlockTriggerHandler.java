/*
 * Turns entity kills by a player, earned advancements and biome changes into an unlock type plus a
 * resource id. Each configured rule of that type whose trigger value equals the id is run through
 * RevealGameLogic.unlockFromTrigger. The last biome per player lives in LAST_BIOME and is removed
 * on logout.
 */
package com.gartafen.reveal;

import com.gartafen.reveal.data.RevealConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class UnlockTriggerHandler {
    // Last biome seen per player, so biome triggers only fire on entering a new one
    private static final Map<UUID, ResourceLocation> LAST_BIOME = new HashMap<>();

    private UnlockTriggerHandler() {
    }

    /**
     * Fires only when the damage source's entity is a server player; other killers are ignored.
     */
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType());
        runMatching(player, RevealConfig.UnlockType.KILL_ENTITY, entityId);
    }

    public static void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        runMatching(player, RevealConfig.UnlockType.ADVANCEMENT, event.getAdvancement().id());
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The biome is sampled once every 20 ticks of the player.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) {
            return;
        }
        ResourceLocation biomeId = player.serverLevel()
                .getBiome(player.blockPosition())
                .unwrapKey()
                .map(key -> key.location())
                .orElse(null);
        // put returns the previous biome, so an equal value means the player has not moved to a
        // new one. After login there is no previous value, so the first sample fires.
        if (biomeId == null || biomeId.equals(LAST_BIOME.put(player.getUUID(), biomeId))) {
            return;
        }
        runMatching(player, RevealConfig.UnlockType.ENTER_BIOME, biomeId);
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_BIOME.remove(event.getEntity().getUUID());
    }

    /**
     * Every matching rule runs, not just the first, and each rule's result is ignored.
     */
    private static void runMatching(ServerPlayer player, RevealConfig.UnlockType type, ResourceLocation value) {
        String id = value.toString();
        for (RevealConfig.RecipeConfig rule : RevealConfig.current().recipes()) {
            if (rule.unlockType() == type && rule.triggerValue().equals(id)) {
                RevealGameLogic.unlockFromTrigger(rule, player);
            }
        }
    }
}
