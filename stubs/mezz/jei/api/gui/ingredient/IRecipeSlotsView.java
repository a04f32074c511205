// Stand-in for the JEI 19 API's IRecipeSlotsView (not the real one): the view of a recipe's slots passed to draw.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
