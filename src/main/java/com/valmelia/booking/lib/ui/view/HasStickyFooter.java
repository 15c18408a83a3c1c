package com.valmelia.booking.lib.ui.view;

/**
 * Adapter whose last row is a footer that StickyFooterItemDecoration keeps at the bottom.
 */
public interface HasStickyFooter {
    boolean hasStickyFooter();
}
