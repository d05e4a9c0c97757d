/*
 * Reads the platform scroll friction once, when this class is first initialized.
 */
package fling;

import android.view.ViewConfiguration;

public abstract class ScrollConfig {
    public static final float scrollFriction = ViewConfiguration.getScrollFriction();
}
