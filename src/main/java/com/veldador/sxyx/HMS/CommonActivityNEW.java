/*
 * Reuses CommonActivity's camera and result flow but overrides all three handler hooks. This keeps
 * the handler it creates the same type that quitScan and restartScan cast to.
 */
package com.veldador.sxyx.HMS;

import android.os.Handler;

/** The same scanner as CommonActivity, read by CommonHandlernew (SFZHYActivity's scan). */
public class CommonActivityNEW extends CommonActivity {

    @Override
    protected Handler startScan(int mode) {
        return new CommonHandlernew(this, cameraOperation, mode);
    }

    @Override
    protected void quitScan(Handler handler) {
        ((CommonHandlernew) handler).quit();
    }

    @Override
    protected void restartScan(Handler handler) {
        ((CommonHandlernew) handler).restart(1.0);
    }
}
