/*
 * Keeps at most one loading dialog in a static field, so any screen can close the one another
 * screen opened. Error boxes all share the error title and an OK button. makeErrorBox turns a
 * failed Retrofit request into a readable message.
 */
package vn.brivinia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import retrofit.RetrofitError;
import retrofit.client.Response;
import vn.brivinia.mytvsmartbox.R;
import vn.brivinia.mytvsmartbox.event.EventRequestError;

/**
 * One shared loading dialog for the whole app, and error message boxes with an OK button.
 */
public final class MessageBoxUtils {

    /**
     * Holds the dialog, and so its activity, until dismissLoadingDialog runs.
     */
    private static ProgressDialog sLoadingDialog;

    private MessageBoxUtils() {
    }

    public static void showLoadingDialog(Context context, int messageId) {
        showLoadingDialog(context, messageId, true);
    }

    /**
     * Replaces any loading dialog already shown, so at most one is up at a time.
     */
    public static void showLoadingDialog(Context context, int messageId, boolean cancelable) {
        // Closes any dialog already shown, so at most one is up at a time.
        dismissLoadingDialog();
        // context must be an Activity with a live window for the dialog to show.
        sLoadingDialog = new ProgressDialog(context);
        sLoadingDialog.setMessage(context.getString(messageId));
        // With cancelable true, Back closes the dialog but sLoadingDialog still points at it until
        // the next dismiss.
        sLoadingDialog.setCancelable(cancelable);
        sLoadingDialog.show();
    }

    public static void dismissLoadingDialog() {
        if (sLoadingDialog != null) {
            try {
                if (sLoadingDialog.isShowing())
                    sLoadingDialog.dismiss();
            } catch (Exception ignored) {
                // its activity is already gone
            }
            // Cleared even if dismiss threw, so the next show starts from nothing.
            sLoadingDialog = null;
        }
    }

    /**
     * With finishActivity true, OK also finishes the context when it is an Activity, and the box
     * cannot be cancelled.
     */
    public static void showMessage(final Context context, String message, final boolean finishActivity) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.error_title)
                .setMessage(message)
                .setCancelable(!finishActivity)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A context that is not an Activity only closes the box.
                        if (finishActivity && context instanceof Activity)
                            ((Activity) context).finish();
                    }
                })
                .show();
    }

    public static void showMessage(Context context, int messageId, boolean finishActivity) {
        showMessage(context, context.getString(messageId), finishActivity);
    }

    /**
     * Back still closes this box without calling onOk. With onOk null, OK only closes it.
     */
    public static void showMessage(Context context, int messageId, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.error_title)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, onOk)
                .show();
    }

    /**
     * Tells what failed: no connection, an HTTP status, or a reply that could not be read.
     */
    public static void makeErrorBox(Context context, EventRequestError event) {
        RetrofitError error = event.getError();
        String message;
        // A null error or a reply that failed to convert both give the unreadable-reply message.
        if (error == null || error.getKind() == RetrofitError.Kind.CONVERSION) {
            message = context.getString(R.string.error_network_response_json);
        } else if (error.getKind() == RetrofitError.Kind.NETWORK) {
            message = context.getString(R.string.error_network);
        } else if (error.getKind() == RetrofitError.Kind.HTTP && error.getResponse() != null) {
            Response response = error.getResponse();
            // For example, "HTTP 404 Not Found", or just "HTTP 404" when the reason is null.
            message = "HTTP " + response.getStatus()
                    + (response.getReason() == null ? "" : " " + response.getReason());
        } else {
            // Covers any other kind, and HTTP with no response; String.valueOf turns a null
            // message into the text null.
            message = String.valueOf(error.getMessage());
        }
        // The box never finishes the activity.
        showMessage(context, message, false);
    }
}
