/*
 * Lets a fragment register itself as its host's current child fragment.
 */
package gov.norraren.clazz;

public interface BackButtonPressedHandlerInterface {
    void setSelectFragment(ModuleFragmentExt childFragment);
}
