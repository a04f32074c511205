// Stand-in for Minecraft 1.21.1's ServerLevel (not the real class): the one world, with its clock and a biome per position.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    /**
     * A position whose biome was never set reads as plains, and every item entity added is also
     * kept in dropped, which Minecraft's ServerLevel does not have.
     */
    private final Map<BlockPos, ResourceLocation> biomes = new HashMap<>();
    private final List<ItemEntity> dropped = new ArrayList<>();
    /**
     * The clock moves only through setDayTime; Minecraft's level advances it each tick.
     */
    private long dayTime = 1000L;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public void setBiome(BlockPos pos, ResourceLocation biome) {
        biomes.put(pos, biome);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return BuiltInRegistries.BIOME.holder(biomes.getOrDefault(pos, ResourceLocation.withDefaultNamespace("plains")));
    }

    @Override
    public void addFreshEntity(ItemEntity entity) {
        dropped.add(entity);
        super.addFreshEntity(entity);
    }

    public List<ItemEntity> dropped() {
        return dropped;
    }
}
