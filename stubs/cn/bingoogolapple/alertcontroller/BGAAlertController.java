// Stand-in for BGAAlertController (cn.bingoogolapple.alertcontroller), not served by any
// registry: shows an android.app.AlertDialog with the title, the message and one button per
// action (a list of items for an ActionSheet or for more than 3 actions); a tap runs the
// action's Delegate and then dismisses the dialog.
package cn.bingoogolapple.alertcontroller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class BGAAlertController {

    public enum AlertControllerStyle { Alert, ActionSheet }

    private static final int[] BUTTONS = {
            DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};

    private final Context context;
    private final CharSequence title;
    private final CharSequence message;
    private final AlertControllerStyle style;
    private final List<BGAAlertAction> actions = new ArrayList<>();
    private boolean cancelable = true;
    private AlertDialog dialog;

    public BGAAlertController(Context context, CharSequence title, CharSequence message, AlertControllerStyle style) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.style = style;
    }

    public void addAction(BGAAlertAction action) {
        actions.add(action);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    /** Builds the dialog from the actions added so far and shows it. */
    public void show() {
        cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setCancelable(cancelable);
        if (style == AlertControllerStyle.ActionSheet || actions.size() > BUTTONS.length) {
            // A dialog cannot show both a message and items, so the message goes under the title.
            if (message != null && message.length() > 0) {
                builder.setTitle(title == null ? message : title + "\n" + message);
            }
            CharSequence[] items = new CharSequence[actions.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = actions.get(i).title;
            }
            builder.setItems(items, (d, which) -> run(actions.get(which)));
        } else {
            builder.setMessage(message);
        }
        dialog = builder.create();
        if (style == AlertControllerStyle.Alert && actions.size() <= BUTTONS.length) {
            for (int i = 0; i < actions.size(); i++) {
                final BGAAlertAction action = actions.get(i);
                dialog.setButton(BUTTONS[i], action.title, (d, which) -> run(action));
            }
        }
        dialog.show();
    }

    /** Closes the dialog if it is open. */
    public void cancel() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            dialog = null;
        }
    }

    private void run(BGAAlertAction action) {
        AlertDialog shown = dialog;
        if (action.delegate != null) {
            action.delegate.onClick();
        }
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
    }
}
