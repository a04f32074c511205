// Stand-in for Minecraft 1.21.1's Entity (not the real class): type, level, position, id and persistent data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid;
    private final CompoundTag persistentData = new CompoundTag();
    private BlockPos position = new BlockPos(0, 64, 0);
    private boolean shiftKeyDown;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level, UUID uuid) {
        this.type = type;
        this.level = level;
        this.uuid = uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public BlockPos blockPosition() {
        return position;
    }

    public void setPos(BlockPos position) {
        this.position = position;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /**
     * Always true here; Minecraft's Entity stops being alive once removed, and a living one also
     * needs health above zero.
     */
    public boolean isAlive() {
        return true;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    /**
     * No sound source is passed and silence is not checked, though Minecraft's Entity skips the
     * sound for a silent entity.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        level.playSound(null, position, sound, null, volume, pitch);
    }

    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        // The dropped entity holds only a copy of the stack, with no position or pickup delay as
        // in Minecraft.
        ItemEntity dropped = new ItemEntity(stack.copy());
        level.addFreshEntity(dropped);
        return dropped;
    }
}
