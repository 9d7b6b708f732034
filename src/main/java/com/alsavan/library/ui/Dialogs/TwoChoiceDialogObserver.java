/*
 * Callback a two-choice dialog calls for whichever button is tapped.
 */
package com.alsavan.library.ui.Dialogs;

public interface TwoChoiceDialogObserver {
    void onPositiveClicked();
    void onNegativeClicked();
    }
