/*
 * Creates a new MATCH_PARENT by MATCH_PARENT RelativeLayout params object on every call, so rules
 * one caller adds never reach another caller's params.
 */
package app.data;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Layout params of the mini-game menu's bottom layer: it fills the root, so a banner can sit at its bottom.
 */
public final class LayoutParamsFactory {
    private LayoutParamsFactory() {
    }

    public static RelativeLayout.LayoutParams create() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
