/*
 * Carries one recipe row of the save editor as a custom packet. The row has an index, a target and
 * target entry, an input list, a consume flag, and hint, unlock-type and trigger strings. The wire
 * order differs from the record's component order. The input list, which is the fourth component,
 * is written last with a count prefix. Decode puts it back in the fourth position when it builds
 * the record. Encode and decode must stay in step whenever fields change.
 */
package com.gartafen.reveal.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SaveEditorRecipePayload(int index, String target, String targetEntry, List<String> inputs,
                                      boolean consumeInputs, String hintVisibility, String unlockType,
                                      String triggerValue) implements CustomPacketPayload {

    public static final Type<SaveEditorRecipePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("reveal", "save_editor_recipe"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SaveEditorRecipePayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public void encode(RegistryFriendlyByteBuf buf, SaveEditorRecipePayload value) {
                    // The index goes first as a VarInt, so small non-negative indices cost one
                    // byte.
                    ByteBufCodecs.VAR_INT.encode(buf, value.index());
                    ByteBufCodecs.STRING_UTF8.encode(buf, value.target());
                    ByteBufCodecs.STRING_UTF8.encode(buf, value.targetEntry());
                    // This flag uses the one-byte BOOL codec, unlike the category payload, which
                    // sends its flag as a VarInt.
                    ByteBufCodecs.BOOL.encode(buf, value.consumeInputs());
                    ByteBufCodecs.STRING_UTF8.encode(buf, value.hintVisibility());
                    ByteBufCodecs.STRING_UTF8.encode(buf, value.unlockType());
                    ByteBufCodecs.STRING_UTF8.encode(buf, value.triggerValue());
                    // The input list is sent after every scalar field, prefixed with its size. For
                    // example, inputs ["x", "y", "z"] become 3 followed by the three strings.
                    ByteBufCodecs.VAR_INT.encode(buf, value.inputs().size());
                    for (String input : value.inputs()) {
                        ByteBufCodecs.STRING_UTF8.encode(buf, input);
                    }
                }

                @Override
                public SaveEditorRecipePayload decode(RegistryFriendlyByteBuf buf) {
                    int index = ByteBufCodecs.VAR_INT.decode(buf);
                    String target = ByteBufCodecs.STRING_UTF8.decode(buf);
                    String targetEntry = ByteBufCodecs.STRING_UTF8.decode(buf);
                    boolean consumeInputs = ByteBufCodecs.BOOL.decode(buf);
                    String hintVisibility = ByteBufCodecs.STRING_UTF8.decode(buf);
                    String unlockType = ByteBufCodecs.STRING_UTF8.decode(buf);
                    String triggerValue = ByteBufCodecs.STRING_UTF8.decode(buf);
                    // The count is read only after the trigger string, mirroring where encode
                    // wrote it. A count of zero or less yields an empty list.
                    int size = ByteBufCodecs.VAR_INT.decode(buf);
                    List<String> inputs = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        inputs.add(ByteBufCodecs.STRING_UTF8.decode(buf));
                    }
                    // The locals are reordered here into the record's order: inputs fourth, then
                    // consumeInputs fifth. Neither matches its position on the wire. The inputs
                    // are wrapped as an unmodifiable copy.
                    return new SaveEditorRecipePayload(index, target, targetEntry, List.copyOf(inputs),
                            consumeInputs, hintVisibility, unlockType, triggerValue);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
