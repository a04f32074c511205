/*
 * Sends a codex status across the network as a custom packet: a key, its list of string arguments,
 * and a matched flag. The codec writes the key, then a count-prefixed argument list, then the
 * flag. Decode reads them back in that same order and returns the arguments as an unmodifiable
 * list. The flag is written after a variable-length list, so reading it requires consuming every
 * argument first.
 */
package com.gartafen.reveal.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncCodexStatusPayload(String key, List<String> args, boolean matched) implements CustomPacketPayload {
    public static final Type<SyncCodexStatusPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("reveal", "sync_codex_status"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncCodexStatusPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public void encode(RegistryFriendlyByteBuf buf, SyncCodexStatusPayload value) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, value.key());
                    // The size prefix lets decode know how many argument strings to read before it
                    // reaches the flag.
                    ByteBufCodecs.VAR_INT.encode(buf, value.args().size());
                    for (String arg : value.args()) {
                        ByteBufCodecs.STRING_UTF8.encode(buf, arg);
                    }
                    ByteBufCodecs.BOOL.encode(buf, value.matched());
                }

                @Override
                public SyncCodexStatusPayload decode(RegistryFriendlyByteBuf buf) {
                    String key = ByteBufCodecs.STRING_UTF8.decode(buf);
                    int size = ByteBufCodecs.VAR_INT.decode(buf);
                    // The list is presized from the wire count. A negative count makes the
                    // ArrayList constructor throw instead of giving an empty list.
                    List<String> args = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        args.add(ByteBufCodecs.STRING_UTF8.decode(buf));
                    }
                    // The flag is read last, after all the arguments, because encode wrote it
                    // last.
                    boolean matched = ByteBufCodecs.BOOL.decode(buf);
                    return new SyncCodexStatusPayload(key, List.copyOf(args), matched);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
