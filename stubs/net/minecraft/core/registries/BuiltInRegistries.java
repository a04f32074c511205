// Stand-in for Minecraft 1.21.1's BuiltInRegistries (not the real class): holds the vanilla items, entity types,
// biomes and item tags that the mod's code and default config name, and what the mod registers.
package net.minecraft.core.registries;

import java.util.List;
import java.util.Map;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;

public final class BuiltInRegistries {
    private static final MappedRegistry<Item> ITEMS = new MappedRegistry<>(Registries.ITEM, id("air"));
    private static final MappedRegistry<EntityType<?>> ENTITY_TYPES = new MappedRegistry<>(Registries.ENTITY_TYPE, id("pig"));
    public static final DefaultedRegistry<Item> ITEM = ITEMS;
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = ENTITY_TYPES;
    public static final MappedRegistry<MenuType<?>> MENU = new MappedRegistry<>(Registries.MENU, null);
    public static final MappedRegistry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>(Registries.CREATIVE_MODE_TAB, null);
    /** Not built in for the real game (biomes are data); the stand-in world has these. */
    public static final MappedRegistry<Biome> BIOME = new MappedRegistry<>(Registries.BIOME, null);

    private static final Map<ResourceLocation, MappedRegistry<?>> BY_KEY = Map.of(
            Registries.ITEM.location(), ITEMS,
            Registries.ENTITY_TYPE.location(), ENTITY_TYPES,
            Registries.MENU.location(), MENU,
            Registries.CREATIVE_MODE_TAB.location(), CREATIVE_MODE_TAB,
            Registries.BIOME.location(), BIOME);

    static {
        // Only these items exist here, so any other item id gives air, while the game registers
        // every item.
        for (String item : List.of("air", "paper", "book", "writable_book", "knowledge_book", "ink_sac", "glow_ink_sac",
                "amethyst_shard", "echo_shard", "crying_obsidian", "iron_pickaxe", "bread", "filled_map", "compass",
                "clock", "name_tag", "chest", "grass_block", "music_disc_13", "music_disc_cat", "diamond")) {
            ITEMS.register(id(item), new Item(new Item.Properties()));
        }
        // The game's tag holds many more discs than these two.
        ITEMS.bindTag(id("creeper_drop_music_discs"), List.of(id("music_disc_13"), id("music_disc_cat")));
        // Only six entity types here; any other id gives pig.
        for (String entity : List.of("pig", "zombie", "skeleton", "creeper", "spider", "enderman")) {
            ENTITY_TYPES.register(id(entity), new EntityType<>("entity.minecraft." + entity));
        }
        for (String biome : List.of("plains", "forest", "desert", "ocean", "deep_dark")) {
            BIOME.register(id(biome), new Biome());
        }
    }

    private BuiltInRegistries() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    public static Registry<?> byKey(ResourceLocation registry) {
        return BY_KEY.get(registry);
    }
}
