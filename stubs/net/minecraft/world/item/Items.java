// Stand-in for Minecraft 1.21.1's Items (not the real class): the vanilla items the mod names as constants.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = get("air");
    public static final Item NAME_TAG = get("name_tag");
    public static final Item GRASS_BLOCK = get("grass_block");
    public static final Item KNOWLEDGE_BOOK = get("knowledge_book");

    private Items() {
    }

    private static Item get(String path) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(path));
    }
}
