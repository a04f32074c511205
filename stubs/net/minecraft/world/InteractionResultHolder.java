// Stand-in for Minecraft 1.21.1's InteractionResultHolder (not the real class): the type a use returns; nothing here reads it.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private InteractionResultHolder() {
    }

    public static <T> InteractionResultHolder<T> sidedSuccess(T object, boolean isClientSide) {
        return new InteractionResultHolder<>();
    }

    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>();
    }
}
