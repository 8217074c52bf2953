/*
 * A pager tab title that refreshes its normal and selected text colors from the active skin
 * whenever it is selected, deselected, re-skinned, or has its clickability changed. For viewType 2
 * it also switches between plain text when deselected and an icon-prefixed label when selected.
 * The default skin and other skins use different icons. For that type, setTextStringDrawable must
 * be called first, because it builds both icon labels that the selection path shows.
 */
package com.almelia.news.customview.skin;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.almelia.news.customview.CenteredImageSpan;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;
import skin.support.widget.SkinCompatTextHelper;

public class TabTitleView extends SimplePagerTitleView implements SkinCompatSupportable {

    private int viewType = 0;
    /**
     * When false, a deselected viewType 2 tab gets a fixed override text color after the normal
     * color state is applied.
     */
    private boolean isCanClick = true;
    private SkinCompatTextHelper mTextHelper;
    private SkinCompatBackgroundHelper mBackgroundTintHelper;
    /**
     * Icon-prefixed labels for the default skin and for other skins. Both stay null until
     * setTextStringDrawable runs with viewType 2.
     */
    private SpannableStringBuilder defSpannableStringBuilder;
    private SpannableStringBuilder nightSpannableStringBuilder;
    private CharSequence mText;

    public TabTitleView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 构造一个顶部Tab
     * @param viewType 0、1或2，2时标题前带图标
     */
    public TabTitleView(Context context, int viewType) {
        super(context);
        this.viewType=viewType;
        init(context);
    }

    private void init(Context context) {
        setColor();
    }

    @Override
    public void applySkin() {
        try {
            setTextWithTypeSelecetSkinColor();
        } catch (Exception ex) {
        }
    }

    /**
     * Each of viewTypes 0, 1 and 2 sets a normal and selected color pair, chosen by whether the
     * default skin is active. Any other viewType leaves the colors as they were, and exceptions
     * are swallowed.
     */
    private void setColor() {
        try {
            switch (viewType) {
                case 0:
                    if (SkinCompatResources.getInstance().isDefaultSkin()) {
                        setNormalColor(0xff909090);
                        setSelectedColor(0xff323232);
                    } else {
                        setNormalColor(0xff666666);
                        setSelectedColor(0xffdddddd);
                    }
                    break;
                case 1:
                    if (SkinCompatResources.getInstance().isDefaultSkin()) {
                        setNormalColor(0xff909090);
                        setSelectedColor(0xff323232);
                    } else {
                        setNormalColor(0xff666666);
                        setSelectedColor(0xffdddddd);
                    }
                    break;
                case 2:
                    if (SkinCompatResources.getInstance().isDefaultSkin()) {
                        setNormalColor(0xff909090);
                        setSelectedColor(0xff323232);
                    } else {
                        setNormalColor(0xff666666);
                        setSelectedColor(0xffdddddd);
                    }
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The plain text is always set. For viewType 2 the builders start with "~ ", so the image span
     * over index 0 to 1 replaces the tilde and leaves a space between icon and title.
     * SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing when text is inserted at its edges.
     */
    public void setTextStringDrawable(String text, int defID, int nightID) {
        setText(text);
        if (viewType == 2) {
            mText = text;
            CenteredImageSpan span = new CenteredImageSpan(getContext(), defID);
            defSpannableStringBuilder = new SpannableStringBuilder("~ " + mText);
            defSpannableStringBuilder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            CenteredImageSpan nightSpan = new CenteredImageSpan(getContext(), nightID);
            nightSpannableStringBuilder = new SpannableStringBuilder("~ " + mText);
            nightSpannableStringBuilder.setSpan(nightSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The superclass handler runs first, and then the colors and the viewType 2 label are
     * recomputed for the current skin and selection.
     */
    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setTextWithTypeSelecetSkinColor();
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setTextWithTypeSelecetSkinColor();
    }

    /**
     * Order matters here. Colors are refreshed, then the color state is applied, and only then is
     * the non-clickable override color set, so the override wins over the state color. isSelected
     * is inherited state that decides between the icon label and the plain text.
     */
    public void setTextWithTypeSelecetSkinColor() {
        setColor();
        setColorState();
        if (viewType == 2) {
            if (isSelected) {
                if (SkinCompatResources.getInstance().isDefaultSkin()) {
                    setText(defSpannableStringBuilder);
                } else {
                    setText(nightSpannableStringBuilder);
                }
            } else {
                setText(mText);
                if (!isCanClick) {
                    if (SkinCompatResources.getInstance().isDefaultSkin()) {
                        setTextColor(0xffc4c4c4);
                    } else {
                        setTextColor(0xff323232);
                    }
                }
            }
        }
    }

    /**
     * The change takes effect at once by re-running the skin refresh, so a deselected viewType 2
     * tab changes color immediately.
     */
    public void setCanClick(boolean canClick) {
        isCanClick = canClick;
        setTextWithTypeSelecetSkinColor();
    }
}
