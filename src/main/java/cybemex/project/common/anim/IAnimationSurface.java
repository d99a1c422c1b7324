/*
 * Surface contract for card overlays: checking, showing and refreshing cards, plus destroy
 * inherited from Destroyable.
 */
package cybemex.project.common.anim;

public interface IAnimationSurface extends IBaseAnimationSurface {

    boolean hasCard(String mHosMacRole);

    void userCard(String huntMode, boolean showNow);

    void refreshCard();

    @Override
    void destroy();
}
