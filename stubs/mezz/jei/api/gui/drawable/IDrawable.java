// Stand-in for the JEI 19 API's IDrawable (not the real one): a sized image a category uses as background or icon.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
}
