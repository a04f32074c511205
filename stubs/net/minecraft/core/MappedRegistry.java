// Stand-in for Minecraft 1.21.1's MappedRegistry (not the real class): the registries the stand-in host fills.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();
    private final Map<ResourceLocation, List<ResourceLocation>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        // Never frozen here, so registering works at any time; the game throws once its registries
        // are frozen.
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public void bindTag(ResourceLocation tag, List<ResourceLocation> members) {
        tags.put(tag, List.copyOf(members));
    }

    public Holder<T> holder(ResourceLocation id) {
        return new Holder.Reference<>(ResourceKey.create(key, id), get(id));
    }

    @Override
    public T get(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }

    /**
     * Tags come only from bindTag here; in the game they are loaded from data packs.
     */
    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        List<ResourceLocation> members = tags.get(tag.location());
        if (members == null) {
            return Optional.empty();
        }
        List<Holder<T>> holders = new ArrayList<>();
        members.forEach(id -> holders.add(holder(id)));
        return Optional.of(new HolderSet.Named<>(holders));
    }
}
