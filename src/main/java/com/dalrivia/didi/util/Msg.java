/*
 * Shows toast messages for a context, keeping a single Toast per Msg instance so that each new
 * message replaces the visible text instead of queueing another toast.
 */
package com.dalrivia.didi.util;

import android.content.Context;
import android.widget.Toast;

public class Msg {
    private Context context;
    private Toast toast = null;

    public Msg(Context context) {
        this.context = context;
    }

    public void showTextLong(String message) {
        toastShow(message, Toast.LENGTH_LONG);
    }

    public void showTextShort(String message) {
        toastShow(message, Toast.LENGTH_SHORT);
    }

    /**
     * Takes a string resource id and resolves it through the context before showing it.
     */
    public void showTextShort(int message) {
        toastShow(context.getResources().getString(message),
                Toast.LENGTH_SHORT);
    }

    /**
     * Only the first call sets the duration; later calls change just the text, so a different
     * duration argument is ignored.
     */
    private void toastShow(String message, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, message, duration);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    public void ShowText(String message, int duration) {
        toastShow(message, duration);
    }
}
