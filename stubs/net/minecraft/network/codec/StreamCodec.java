// Stand-in for Minecraft 1.21.1's StreamCodec (not the real interface): writes a value to a buffer and reads it back.
package net.minecraft.network.codec;

import java.util.function.Function;

/**
 * Unlike the library interface, only unit and the single-field composite are here; it has no map,
 * dispatch or wider composite overloads.
 */
public interface StreamCodec<B, V> {
    void encode(B buf, V value);

    V decode(B buf);

    static <B, V> StreamCodec<B, V> unit(V instance) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buf, V value) {
                if (!value.equals(instance)) {
                    throw new IllegalStateException("Can't encode '" + value + "', expected '" + instance + "'");
                }
            }

            @Override
            public V decode(B buf) {
                return instance;
            }
        };
    }

    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> codec, Function<C, T1> getter, Function<T1, C> factory) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buf, C value) {
                codec.encode(buf, getter.apply(value));
            }

            @Override
            public C decode(B buf) {
                return factory.apply(codec.decode(buf));
            }
        };
    }
}
