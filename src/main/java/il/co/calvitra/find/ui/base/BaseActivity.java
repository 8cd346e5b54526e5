package il.co.calvitra.find.ui.base;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonParseException;

import java.util.ArrayList;

import il.co.calvitra.find.data.restAPI.ErrorHandler;

import studio.evvadex.ahal.ui.AhalActivity;

/**
 * The app's base screen. Dialogs added to getDialogList() are shown one at a time by showDialogs(),
 * and errors are shown to the user through handleError / onAPIError.
 *
 * Written in Java so that Kotlin callers can use both dialogList and getDialogList(), and read
 * getContext() as the property context.
 */
public abstract class BaseActivity extends AhalActivity {

    private static final String TAG = "BaseActivity";

    private final ArrayList<BaseDialog<IBaseView>> dialogList = new ArrayList<>();

    @Nullable
    private BaseDialog<?> shownDialog;

    /**
     * Dialogs waiting to be shown, in order; showDialogs() takes them from the front.
     */
    public ArrayList<BaseDialog<IBaseView>> getDialogList() {
        return dialogList;
    }

    public Context getContext() {
        return this;
    }

    /**
     * Shows the next waiting dialog unless one is already on screen. After the state is saved
     * nothing is shown; the queue is picked up again on resume.
     */
    public void showDialogs() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // At most one dialog is on screen. Showing after the state is saved would throw
        // IllegalStateException, so the dialog stays queued instead.
        if (shownDialog != null || dialogList.isEmpty() || isFinishing() || isDestroyed()
                || fragmentManager.isStateSaved()) {
            return;
        }
        // Removed before show, so a dismissal never shows the same dialog again.
        shownDialog = dialogList.remove(0);
        shownDialog.show(fragmentManager, shownDialog.getClass().getSimpleName());
    }

    /**
     * Called by a BaseDialog when it is dismissed, so the next one can be shown.
     */
    public void onDialogDismissed(BaseDialog<?> dialog) {
        // Dismissals of dialogs not shown through the queue are ignored and do not advance it.
        if (dialog == shownDialog) {
            shownDialog = null;
            showDialogs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dialogs whose dismiss() failed after the state was saved are closed now.
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof BaseDialog && ((BaseDialog<?>) fragment).getNeedDismiss()) {
                ((BaseDialog<?>) fragment).setNeedDismiss(false);
                // The state is no longer saved after super.onResume(), so this commit cannot
                // throw.
                fragmentManager.beginTransaction().remove(fragment).commit();
            }
        }
        // Dialogs held back while the state was saved are shown now.
        showDialogs();
    }

    /**
     * A null throwable shows nothing.
     */
    public void handleError(@Nullable Throwable throwable) {
        if (throwable != null) {
            onAPIError(throwable);
        }
    }

    /**
     * Shows the error's message in a toast; an HTTP error body is read with the app's ErrorHandler.
     */
    public void onAPIError(Throwable throwable) {
        Throwable error = throwable;
        try {
            // If the error body is not an error object, the original throwable is kept.
            error = new ErrorHandler().processError(throwable);
        } catch (JsonParseException e) {
            // The body was not an error object; the HTTP error itself is shown.
        }
        Log.e(TAG, "onAPIError", error);
        // Falls back to toString() when there is no message, so the toast never shows null.
        final String message = error.getMessage() != null ? error.getMessage() : error.toString();
        // Callers may be off the main thread, so the toast is posted to it.
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
    }
}
