// Stand-in for the JEI 19 API's IDrawableStatic (not the real one): a drawable that never changes, such as a blank area.
package mezz.jei.api.gui.drawable;

public interface IDrawableStatic extends IDrawable {
}
