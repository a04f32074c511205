// Stand-in for Minecraft 1.21.1's InteractionResultHolder (not the real class): a use result and its stack.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final String result;
    private final T object;

    private InteractionResultHolder(String result, T object) {
        this.result = result;
        this.object = object;
    }

    public static <T> InteractionResultHolder<T> sidedSuccess(T object, boolean isClientSide) {
        return new InteractionResultHolder<>(isClientSide ? "success" : "consume", object);
    }

    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>("pass", object);
    }

    public String getResult() {
        return result;
    }

    public T getObject() {
        return object;
    }
}
