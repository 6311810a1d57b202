/*
 * Shows a native Android alert from any thread by posting the dialog build to the handler's
 * thread. The outcome goes to GameManager under the caller's message key: the button index when
 * the neutral button is pressed, or -1 when the dialog is cancelled.
 */
package net.evmerix.taphero.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import net.evmerix.base.GameManager;
import net.evmerix.platform.NativePopup;

public class AndroidPopupHelper implements NativePopup {
    private Context _context;
    /**
     * Bound to the looper of the thread that builds this helper, which is the main thread when the
     * launcher's onCreate builds it, so dialogs are created there.
     */
    private Handler _uiThread=new Handler();

    public AndroidPopupHelper(AndroidLauncher androidLauncher){
        _context = androidLauncher;
    }

    @Override
    public void ShowAlertBox(final String messageKey, final String alertBoxTitle, final String alertBoxMessage, final String alertBoxButtonText) {
        _uiThread.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(_context)
                        .setTitle(alertBoxTitle)
                        .setMessage(alertBoxMessage)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                GameManager.NativeAlertClicked(messageKey, -1);
                            }
                        })
                        .setNeutralButton(alertBoxButtonText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // whichButton is DialogInterface.BUTTON_NEUTRAL here, so it never
                                // matches the -1 used for a cancel.
                                GameManager.NativeAlertClicked(messageKey, whichButton);
                            }
                        })
                        .create().show();
            }
        });
    }
}
