// Stand-in for Android-skin-support (not served): a view that re-reads its looks when the skin changes.
package skin.support.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
