/*
 * Registers three single-stack items under the reveal namespace through one deferred register.
 * Each item is built by its item class's constructor from the properties passed here. The holders
 * can be referenced anywhere, but they hold an item only after register(modBus) has run and item
 * registration has fired.
 */
package com.gartafen.reveal.registry;

import com.gartafen.reveal.item.IndexBookItem;
import com.gartafen.reveal.item.RevealCodexItem;
import com.gartafen.reveal.item.StoryPageItem;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("reveal");

    /**
     * stacksTo(1) limits each stack of this item to one per slot; the same holds for the other two
     * items.
     */
    public static final DeferredItem<Item> INDEX_BOOK =
            ITEMS.registerItem("index_book", IndexBookItem::new,
                    new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> REVEAL_CODEX =
            ITEMS.registerItem("reveal_codex", RevealCodexItem::new,
                    new Item.Properties().stacksTo(1));

    public static final DeferredItem<Item> STORY_PAGE =
            ITEMS.registerItem("story_page", StoryPageItem::new,
                    new Item.Properties().stacksTo(1));

    private ModItems() {
    }

    /**
     * Call this once with the mod bus. ModCreativeTabs reads INDEX_BOOK and STORY_PAGE from this
     * class.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
