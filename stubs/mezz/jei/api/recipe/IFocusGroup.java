// Stand-in for the JEI 19 API's IFocusGroup (not the real one): the ingredients the player is looking up, passed to setRecipe.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
