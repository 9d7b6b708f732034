package com.alsavan.library.ui.Dialogs;

/**
 * Receives which of the two buttons in TwoChoiceAlertDialogFragment was tapped.
 */
public interface TwoChoiceDIalogObserver {
    void onPositiveClicked();
    void onNegativeClicked();
    }
