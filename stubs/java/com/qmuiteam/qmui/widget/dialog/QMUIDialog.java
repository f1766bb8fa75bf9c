// Stand-in for QMUI Android's QMUIDialog (com.qmuiteam.qmui 1.x; not served in a support-library
// build): a plain AlertDialog with the builders the app calls.
package com.qmuiteam.qmui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * QMUI's QMUIDialog is a plain Dialog that lays out its title, content and row of action buttons
 * itself; this stub is an AlertDialog and puts the actions into the AlertDialog's button slots.
 */
public class QMUIDialog extends AlertDialog {

    public QMUIDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static abstract class QMUIDialogBuilder<T extends QMUIDialogBuilder> {
        protected Context mContext;
        private CharSequence title;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private final List<QMUIDialogAction> actions = new ArrayList<>();

        public QMUIDialogBuilder(Context context) {
            mContext = context;
        }

        public T setTitle(String title) {
            this.title = title;
            return (T) this;
        }

        public T setTitle(int resId) {
            return setTitle(mContext.getString(resId));
        }

        public T setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return (T) this;
        }

        public T setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return (T) this;
        }

        public T addAction(int strResId, QMUIDialogAction.ActionListener listener) {
            return addAction(0, strResId, QMUIDialogAction.ACTION_PROP_NEUTRAL, listener);
        }

        /**
         * The icon id is ignored and prop is only stored here, whereas QMUI shows the icon and
         * styles the button by prop, a negative action in red.
         */
        public T addAction(int iconResId, int strResId, int prop, QMUIDialogAction.ActionListener listener) {
            actions.add(new QMUIDialogAction(mContext.getString(strResId), prop, listener));
            return (T) this;
        }

        protected void onConfigTitleView(TextView titleView) {
        }

        /** Puts the builder's own content (message or custom layout) into the dialog. */
        protected abstract void onCreateContent(QMUIDialog dialog);

        public QMUIDialog create(int style) {
            final QMUIDialog dialog = new QMUIDialog(mContext, style);
            if (title != null) {
                TextView titleView = new TextView(dialog.getContext());
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                        mContext.getResources().getDisplayMetrics());
                titleView.setPadding(pad, pad, pad, pad / 2);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                titleView.setText(title);
                onConfigTitleView(titleView);
                dialog.setCustomTitle(titleView);
            }
            onCreateContent(dialog);
            // AlertDialog has three button slots; the actions fill them left to right.
            int[][] slots = {{BUTTON_POSITIVE}, {BUTTON_NEGATIVE, BUTTON_POSITIVE},
                    {BUTTON_NEUTRAL, BUTTON_NEGATIVE, BUTTON_POSITIVE}};
            // Actions after the third are dropped here, while QMUI shows every action added.
            int count = Math.min(actions.size(), 3);
            for (int i = 0; i < count; i++) {
                final QMUIDialogAction action = actions.get(i);
                final int index = i;
                dialog.setButton(slots[count - 1][i], action.text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (action.listener != null) {
                            action.listener.onClick(dialog, index);
                        }
                    }
                });
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // Builds the views now, so that callers can find their content views before show().
            dialog.create();
            return dialog;
        }
    }

    public static class MessageDialogBuilder extends QMUIDialogBuilder<MessageDialogBuilder> {
        private CharSequence message;

        public MessageDialogBuilder(Context context) {
            super(context);
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog) {
            dialog.setMessage(message);
        }
    }

    public static class CustomDialogBuilder extends QMUIDialogBuilder<CustomDialogBuilder> {
        private int layoutResId;

        public CustomDialogBuilder(Context context) {
            super(context);
        }

        public CustomDialogBuilder setLayout(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog) {
            dialog.setView(LayoutInflater.from(dialog.getContext()).inflate(layoutResId, null));
        }
    }
}
