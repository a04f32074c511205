/*
 * Registers the codex recipe category with JEI, along with its recipes built from config, the
 * index book as catalyst, a transfer handler for the codex menu and extra screen areas. The JEI
 * runtime and the recipe list last handed to JEI are kept in static fields.
 * refreshFromEditorPayload uses them to swap the shown recipes at runtime by hiding the old list,
 * then adding and unhiding the new one. Both fields reset when the runtime goes away, which turns
 * refresh into a no-op.
 */
package com.gartafen.reveal.jei;

import com.gartafen.reveal.client.RevealCodexScreen;
import com.gartafen.reveal.menu.RevealCodexMenu;
import com.gartafen.reveal.network.OpenEditorPayload;
import com.gartafen.reveal.registry.ModItems;
import com.gartafen.reveal.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;

@JeiPlugin
public class RevealJeiPlugin implements IModPlugin {
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("reveal", "jei_plugin");
    private static IJeiRuntime runtime;
    /**
     * Holds what this plugin last gave JEI, so a refresh knows what to hide.
     */
    private static List<RevealJeiRecipe> visibleRecipes = List.of();

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new RevealCodexRecipeCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // The initial recipes come from the current config and are kept so that a later refresh
        // can hide them.
        visibleRecipes = RevealJeiRecipe.fromConfig();
        registration.addRecipes(RevealCodexRecipeCategory.TYPE, visibleRecipes);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalysts(RevealCodexRecipeCategory.TYPE, ModItems.INDEX_BOOK.get());
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // Recipe slots start at menu slot 0 with two of them, and the player inventory starts at
        // slot 2 with 36 slots.
        registration.addRecipeTransferHandler(RevealCodexMenu.class, ModMenus.REVEAL_CODEX.get(),
                RevealCodexRecipeCategory.TYPE, 0, 2, 2, 36);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addGuiContainerHandler(RevealCodexScreen.class, new IGuiContainerHandler<>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(RevealCodexScreen screen) {
                // The screen reports the rectangles that JEI's overlay must keep clear of.
                return screen.jeiExtraAreas();
            }
        });
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
        visibleRecipes = List.of();
    }

    public static void refreshFromEditorPayload(OpenEditorPayload payload) {
        if (runtime == null) {
            return;
        }
        List<RevealJeiRecipe> next = RevealJeiRecipe.fromEditorPayload(payload);
        if (!visibleRecipes.isEmpty()) {
            // Old recipes are hidden rather than removed, using a copy of the list.
            runtime.getRecipeManager().hideRecipes(RevealCodexRecipeCategory.TYPE, new ArrayList<>(visibleRecipes));
        }
        if (!next.isEmpty()) {
            runtime.getRecipeManager().addRecipes(RevealCodexRecipeCategory.TYPE, next);
            // Unhiding after adding matters when a new recipe equals one that was hidden earlier,
            // because record equality compares every component.
            runtime.getRecipeManager().unhideRecipes(RevealCodexRecipeCategory.TYPE, next);
        }
        visibleRecipes = List.copyOf(next);
    }
}
