/*
 * Declares the mod's single creative-mode tab under the reveal namespace and attaches its deferred
 * register to the mod event bus. The tab is built from a supplier, so nothing is constructed until
 * register(modBus) has been called and the registry fires. By then, the item holders it reads are
 * expected to resolve.
 */
package com.gartafen.reveal.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "reveal");

    /**
     * The icon and the display items reach ModItems holders only inside lambdas, so the lookups
     * happen lazily after the items are registered. The tab lists the index book, then the story
     * page.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.reveal.main"))
                    .icon(() -> ModItems.INDEX_BOOK.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        output.accept(ModItems.INDEX_BOOK.get());
                        output.accept(ModItems.STORY_PAGE.get());
                    })
                    .build()
    );

    private ModCreativeTabs() {
    }

    /**
     * Call this once with the mod bus during setup; otherwise MAIN never resolves.
     */
    public static void register(IEventBus modBus) {
        TABS.register(modBus);
    }
}
