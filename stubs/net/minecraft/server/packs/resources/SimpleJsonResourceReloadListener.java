// Stand-in for Minecraft 1.21.1's SimpleJsonResourceReloadListener (not the real class): reads every JSON file under
// data/<namespace>/<directory>/ and hands them to apply, keyed without the directory and ".json".
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener {
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> resources, ResourceManager resourceManager, ProfilerFiller profiler);

    /**
     * Reading the files and apply both run in this one call on the caller's thread, with an empty
     * profiler, where Minecraft splits them into a prepare step and an apply step.
     */
    public void onResourceManagerReload(ResourceManager resourceManager) {
        Map<ResourceLocation, JsonElement> resources = new LinkedHashMap<>();
        resourceManager.listResources(directory, id -> id.getPath().endsWith(".json")).forEach((id, resource) -> {
            String path = id.getPath();
            ResourceLocation key = ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                    path.substring(directory.length() + 1, path.length() - ".json".length()));
            try (Reader reader = resource.openAsReader()) {
                resources.put(key, gson.fromJson(reader, JsonElement.class));
            } catch (IOException | RuntimeException exception) {
                org.slf4j.LoggerFactory.getLogger(getClass()).error("Couldn't parse data file {}", id, exception);
            }
        });
        apply(resources, resourceManager, ProfilerFiller.EMPTY);
    }
}
