/*
 * Carries what an index screen shows: per-entry unlock and unread flags together with category
 * display details, recipe summaries whose inputs carry a boolean tag flag, and counted log records
 * stamped with a game time. The codec writes the entries, recipes and logs as count-prefixed
 * sections in that order, and decode reads each field in the same sequence, so a new field must be
 * added to both sides at the same position. Every decoded list is an immutable copy.
 */
package com.gartafen.reveal.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the editor payload's recipe record, recipes here carry no index, and each input pairs its
 * id with a tag flag.
 */
public record OpenIndexPayload(List<EntryPayload> entries, List<RecipePayload> recipes, List<LogPayload> logs)
        implements CustomPacketPayload {
    public static final Type<OpenIndexPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("reveal", "open_index"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenIndexPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(RegistryFriendlyByteBuf buf, OpenIndexPayload value) {
            ByteBufCodecs.VAR_INT.encode(buf, value.entries().size());
            for (EntryPayload entry : value.entries()) {
                ByteBufCodecs.STRING_UTF8.encode(buf, entry.id());
                ByteBufCodecs.STRING_UTF8.encode(buf, entry.title());
                ByteBufCodecs.STRING_UTF8.encode(buf, entry.category());
                ByteBufCodecs.STRING_UTF8.encode(buf, entry.categoryDisplayName());
                ByteBufCodecs.STRING_UTF8.encode(buf, entry.categoryIcon());
                ByteBufCodecs.STRING_UTF8.encode(buf, entry.icon());
                ByteBufCodecs.VAR_INT.encode(buf, entry.order());
                // The two flags are written last for each entry, after order, and decode reads
                // them in the same position.
                ByteBufCodecs.BOOL.encode(buf, entry.unlocked());
                ByteBufCodecs.BOOL.encode(buf, entry.unread());
            }
            ByteBufCodecs.VAR_INT.encode(buf, value.recipes().size());
            for (RecipePayload recipe : value.recipes()) {
                ByteBufCodecs.STRING_UTF8.encode(buf, recipe.target());
                ByteBufCodecs.STRING_UTF8.encode(buf, recipe.targetEntry());
                ByteBufCodecs.BOOL.encode(buf, recipe.consumeInputs());
                ByteBufCodecs.STRING_UTF8.encode(buf, recipe.hintVisibility());
                ByteBufCodecs.STRING_UTF8.encode(buf, recipe.unlockType());
                ByteBufCodecs.STRING_UTF8.encode(buf, recipe.triggerValue());
                ByteBufCodecs.VAR_INT.encode(buf, recipe.inputs().size());
                // For each input, the tag flag is written before the id string.
                for (InputPayload input : recipe.inputs()) {
                    ByteBufCodecs.BOOL.encode(buf, input.tag());
                    ByteBufCodecs.STRING_UTF8.encode(buf, input.id());
                }
            }
            ByteBufCodecs.VAR_INT.encode(buf, value.logs().size());
            for (LogPayload log : value.logs()) {
                ByteBufCodecs.STRING_UTF8.encode(buf, log.type());
                ByteBufCodecs.STRING_UTF8.encode(buf, log.detail());
                ByteBufCodecs.VAR_INT.encode(buf, log.count());
                // Game time uses VAR_LONG because it is a long; it would not fit the VarInt used
                // for count.
                ByteBufCodecs.VAR_LONG.encode(buf, log.gameTime());
            }
        }

        @Override
        public OpenIndexPayload decode(RegistryFriendlyByteBuf buf) {
            int size = ByteBufCodecs.VAR_INT.decode(buf);
            List<EntryPayload> entries = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Constructor arguments are evaluated left to right, so the six strings fill id,
                // title, category, categoryDisplayName, categoryIcon and icon in wire order;
                // reordering the record's components without changing encode would scramble these
                // fields silently.
                entries.add(new EntryPayload(
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.STRING_UTF8.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.BOOL.decode(buf),
                        ByteBufCodecs.BOOL.decode(buf)
                ));
            }
            int recipeCount = ByteBufCodecs.VAR_INT.decode(buf);
            List<RecipePayload> recipes = new ArrayList<>(recipeCount);
            for (int i = 0; i < recipeCount; i++) {
                String target = ByteBufCodecs.STRING_UTF8.decode(buf);
                String targetEntry = ByteBufCodecs.STRING_UTF8.decode(buf);
                boolean consumeInputs = ByteBufCodecs.BOOL.decode(buf);
                String hintVisibility = ByteBufCodecs.STRING_UTF8.decode(buf);
                String unlockType = ByteBufCodecs.STRING_UTF8.decode(buf);
                String triggerValue = ByteBufCodecs.STRING_UTF8.decode(buf);
                int inputCount = ByteBufCodecs.VAR_INT.decode(buf);
                List<InputPayload> inputs = new ArrayList<>(inputCount);
                for (int j = 0; j < inputCount; j++) {
                    // Left-to-right argument evaluation reads the tag flag before the id, matching
                    // encode.
                    inputs.add(new InputPayload(ByteBufCodecs.BOOL.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf)));
                }
                // consumeInputs was read before the string fields but is passed after inputs here
                // to fit the record's component order.
                recipes.add(new RecipePayload(target, targetEntry, List.copyOf(inputs), consumeInputs, hintVisibility, unlockType, triggerValue));
            }
            int logCount = ByteBufCodecs.VAR_INT.decode(buf);
            List<LogPayload> logs = new ArrayList<>(logCount);
            for (int i = 0; i < logCount; i++) {
                // The four arguments are read in wire order: type, detail, count, then game time.
                logs.add(new LogPayload(ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_LONG.decode(buf)));
            }
            return new OpenIndexPayload(List.copyOf(entries), List.copyOf(recipes), List.copyOf(logs));
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Per-entry view with its category's display name and icon copied in, so the client needs no
     * separate category list.
     */
    public record EntryPayload(String id, String title, String category, String categoryDisplayName, String categoryIcon, String icon, int order, boolean unlocked, boolean unread) {
    }

    public record RecipePayload(String target, String targetEntry, List<InputPayload> inputs, boolean consumeInputs,
                                String hintVisibility, String unlockType, String triggerValue) {
    }

    /**
     * An id plus a flag that the codec sends ahead of it.
     */
    public record InputPayload(boolean tag, String id) {
    }

    /**
     * A log record with a count and the game time as a long.
     */
    public record LogPayload(String type, String detail, int count, long gameTime) {
    }
}
