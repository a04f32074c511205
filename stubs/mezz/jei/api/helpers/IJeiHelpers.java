// Stand-in for the JEI 19 API's IJeiHelpers (not the real one): gives plugins the JEI helpers.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
