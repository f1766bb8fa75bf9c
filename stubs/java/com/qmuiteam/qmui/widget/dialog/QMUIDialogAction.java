// Stand-in for QMUI Android's QMUIDialogAction (not served in a support-library build): the text,
// prop and listener of one dialog button.
package com.qmuiteam.qmui.widget.dialog;

public class QMUIDialogAction {
    public static final int ACTION_PROP_POSITIVE = 0;
    public static final int ACTION_PROP_NEUTRAL = 1;
    public static final int ACTION_PROP_NEGATIVE = 2;

    final CharSequence text;
    final int prop;
    final ActionListener listener;

    public QMUIDialogAction(CharSequence text, int prop, ActionListener listener) {
        this.text = text;
        this.prop = prop;
        this.listener = listener;
    }

    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }
}
