/*
 * Tells the server that the reveal button was pressed. It holds no data: the record has no
 * components, so any instance equals the one the unit codec returns, and RevealNetwork's handler
 * then acts on whatever codex menu the player has open.
 */
package com.gartafen.reveal.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

//揭示按钮的网络负载：单例，无字段

public record RevealButtonPayload() implements CustomPacketPayload {
    //定义payload类型，并标注id
    public static final Type<RevealButtonPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("reveal", "reveal_button"));
    //单例，无字段。用 unit(instance) 编码/解码——读写零字节
    public static final StreamCodec<RegistryFriendlyByteBuf, RevealButtonPayload> STREAM_CODEC =
            StreamCodec.unit(new RevealButtonPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
