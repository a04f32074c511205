/*
 * Client-to-server request for a single story, whose id the server handler splits on its first
 * slash into category and entry.
 */
package com.gartafen.reveal.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

//请求获取页内容
public record RequestStoryPayload(String id) implements CustomPacketPayload {
    //定义payload类型，并标注id
    public static final Type<RequestStoryPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("reveal", "request_story"));
    /**
     * With one field, composite writes id as a UTF-8 string and rebuilds the record through its
     * constructor on decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestStoryPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, RequestStoryPayload::id, RequestStoryPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
