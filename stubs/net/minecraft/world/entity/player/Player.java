// Stand-in for Minecraft 1.21.1's Player (not the real class): inventory, abilities, experience and the open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private static final EntityType<Player> PLAYER = new EntityType<>("entity.minecraft.player");

    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final Abilities abilities;
    public AbstractContainerMenu containerMenu;
    public int totalExperience;

    protected Player(Level level, GameProfile gameProfile, Inventory sharedInventory, Abilities sharedAbilities) {
        super(PLAYER, level, gameProfile.getId());
        this.gameProfile = gameProfile;
        this.inventory = sharedInventory != null ? sharedInventory : new Inventory(this);
        this.abilities = sharedAbilities != null ? sharedAbilities : new Abilities();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    /**
     * Only totalExperience changes here, while Minecraft's Player also raises score, experience
     * progress and level, and caps the total against overflow.
     */
    public void giveExperiencePoints(int amount) {
        totalExperience += amount;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }
}
