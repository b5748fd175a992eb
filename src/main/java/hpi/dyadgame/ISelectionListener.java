/*
 * Callbacks DyadState makes when picks drop, change, settle or reset.
 */
package hpi.dyadgame;

public interface ISelectionListener {
    void onSelectionsInactive(DyadState.Attribute... selections);
    void onSelectionActive(DyadState.Attribute selection);
    void onSelectionSettled();
    void onReset();
}
