// Stand-in for Minecraft 1.21.1's Level (not the real class): time, sounds and dropped items, printed on the console.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

public abstract class Level {
    public final boolean isClientSide;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public abstract long getDayTime();

    public MinecraftServer getServer() {
        return null;
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        launcher.Out.line("[sound " + sound.location() + "]");
    }

    public void addFreshEntity(ItemEntity entity) {
        launcher.Out.line("[dropped] " + entity.stack());
    }
}
