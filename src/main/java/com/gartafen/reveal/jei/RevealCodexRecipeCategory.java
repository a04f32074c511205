/*
 * Defines the JEI category that displays codex unlock recipes on a fixed 154 by 58 panel. Each
 * recipe shows one or two input slots on the left. Beside them a rust-coloured marker, the
 * target's display name and a note when inputs are kept are drawn directly. Registry names are
 * derived from the recipe id with characters outside the resource-path set replaced.
 */
package com.gartafen.reveal.jei;

import com.gartafen.reveal.client.RevealUi;
import com.gartafen.reveal.registry.ModItems;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class RevealCodexRecipeCategory implements IRecipeCategory<RevealJeiRecipe> {
    /**
     * The plugin uses this same type for recipe registration, the catalyst, the transfer handler
     * and runtime hide or add calls.
     */
    public static final RecipeType<RevealJeiRecipe> TYPE = RecipeType.create("reveal", "reveal_codex", RevealJeiRecipe.class);

    private final IDrawable background;
    private final IDrawable icon;

    public RevealCodexRecipeCategory(IGuiHelper guiHelper) {
        // The blank drawable only fixes the panel size; everything visible is painted in draw.
        this.background = guiHelper.createBlankDrawable(154, 58);
        this.icon = guiHelper.createDrawableItemLike(ModItems.INDEX_BOOK.get());
    }

    @Override
    public RecipeType<RevealJeiRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.reveal.codex");
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RevealJeiRecipe recipe, IFocusGroup focuses) {
        // RevealJeiRecipe keeps only recipes with one or two inputs, so index 0 is present; each
        // slot cycles through every stack of its input, such as all members of a tag.
        builder.addInputSlot(10, 20)
                .addItemStacks(recipe.inputs().get(0))
                .setStandardSlotBackground();
        if (recipe.inputs().size() > 1) {
            builder.addInputSlot(38, 20)
                    .addItemStacks(recipe.inputs().get(1))
                    .setStandardSlotBackground();
        }
    }

    @Override
    public void draw(RevealJeiRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics graphics, double mouseX, double mouseY) {
        int brass = 0xFF2B2118;
        int paper = 0xFFD8C299;
        int rust = 0xFF6F5130;
        // An opaque dark rectangle with a paper rectangle inset by two pixels on every side leaves
        // a two-pixel border.
        graphics.fill(0, 0, 154, 58, brass);
        graphics.fill(2, 2, 152, 56, paper);
        // A thin bar and two stacked 7 by 7 squares in the rust colour sit between the input slots
        // and the target name.
        graphics.fill(74, 18, 112, 19, rust);
        graphics.fill(111, 15, 118, 22, rust);
        graphics.fill(111, 22, 118, 29, rust);
        graphics.drawString(Minecraft.getInstance().font, Component.literal(recipe.targetDisplayName()), 78, 34, RevealUi.INK, false);
        // The extra line appears only when the recipe leaves its inputs in place.
        if (!recipe.consumeInputs()) {
            graphics.drawString(Minecraft.getInstance().font, Component.translatable("jei.reveal.inputs_preserved"), 78, 46, RevealUi.INK_FADED, false);
        }
    }

    @Override
    public ResourceLocation getRegistryName(RevealJeiRecipe recipe) {
        // For an id "ruins/gate:minecraft:stone+#c:ores", each ':', '+' and '#' becomes '_',
        // giving "jei/ruins/gate_minecraft_stone__c_ores".
        return ResourceLocation.fromNamespaceAndPath("reveal", "jei/" + safePath(recipe.id()));
    }

    // Replaces every character not allowed in a resource path with '_'.
    private static String safePath(String value) {
        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.' || c == '_' || c == '-') {
                result.append(c);
            } else {
                result.append('_');
            }
        }
        return result.toString();
    }
}
