// Stand-in for the JEI 19 API's IRecipeCatalystRegistration (not the real one): where plugins name the items that make a recipe type.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalysts(RecipeType<?> recipeType, ItemLike... ingredients);
}
