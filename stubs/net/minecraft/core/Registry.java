// Stand-in for Minecraft 1.21.1's Registry (not the real interface): ids to values, with item-style tags.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> {
    T get(ResourceLocation id);

    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);
}
