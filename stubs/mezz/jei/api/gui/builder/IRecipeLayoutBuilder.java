// Stand-in for the JEI 19 API's IRecipeLayoutBuilder (not the real one): what a category's setRecipe uses to add slots.
package mezz.jei.api.gui.builder;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addInputSlot(int x, int y);
}
