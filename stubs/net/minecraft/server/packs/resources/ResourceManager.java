// Stand-in for Minecraft 1.21.1's ResourceManager (not the real interface): the server's data packs, here the
// data/<namespace>/... files on the classpath.
package net.minecraft.server.packs.resources;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);

    ResourceManager CLASSPATH = (path, filter) -> {
        Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
        launcher.ClassScan.resources("data", file -> true).forEach((file, url) -> {
            String[] parts = file.split("/", 3);
            if (parts.length == 3 && parts[2].startsWith(path + "/")) {
                ResourceLocation id = ResourceLocation.tryParse(parts[1] + ":" + parts[2]);
                if (id != null && filter.test(id)) {
                    found.put(id, new Resource(url));
                }
            }
        });
        return found;
    };
}
