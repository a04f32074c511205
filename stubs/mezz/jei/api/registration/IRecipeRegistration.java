// Stand-in for the JEI 19 API's IRecipeRegistration (not the real one): where plugins add their recipes at startup.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;

public interface IRecipeRegistration {
    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);
}
