// Stand-in for Minecraft 1.21.1's SoundEvents (not the real class): the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent BOOK_PAGE_TURN = sound("item.book.page_turn");
    public static final SoundEvent BOOK_PUT = sound("item.book.put");
    public static final SoundEvent CHISELED_BOOKSHELF_INSERT = sound("block.chiseled_bookshelf.insert");
    public static final SoundEvent CHISELED_BOOKSHELF_PICKUP = sound("block.chiseled_bookshelf.pickup");
    public static final SoundEvent DISPENSER_FAIL = sound("block.dispenser.fail");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = sound("entity.experience_orb.pickup");

    private SoundEvents() {
    }

    /**
     * Builds the event straight from its id, where Minecraft's SoundEvents also registers each one
     * in the sound registry.
     */
    private static SoundEvent sound(String path) {
        return new SoundEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
