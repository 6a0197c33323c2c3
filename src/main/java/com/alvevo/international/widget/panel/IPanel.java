package com.alvevo.international.widget.panel;

/**
 * A panel that moves between an open and a closed position.
 */
public interface IPanel {

    int STATE_CLOSED = 0;
    int STATE_CLOSING = 1;
    int STATE_OPENING = 2;
    int STATE_OPENED = 3;

    /** Told about the panel's moves; each caller overrides only the callbacks it needs. */
    interface SlidePanelListener {
        /** A move begins; opening is true when the panel moves towards its open position. */
        default void onSlideStart(boolean opening) {
        }

        /** A move has ended; open is true when the panel rests at its open position. */
        default void onSlideEnd(boolean open) {
        }

        /** The panel has been shown; immediately is true when it was placed without animation. */
        default void onPanelShow(boolean immediately) {
        }

        /** The panel has been hidden; immediately is true when it was placed without animation. */
        default void onPanelHide(boolean immediately) {
        }

        /** The panel has come to rest open; byHand is true when a drag put it there. */
        default void onPanelOpened(boolean byHand) {
        }

        /** The panel has come to rest closed; byHand is true when a drag put it there. */
        default void onPanelClosed(boolean byHand) {
        }
    }
}
