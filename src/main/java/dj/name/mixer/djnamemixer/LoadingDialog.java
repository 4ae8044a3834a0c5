package dj.name.mixer.djnamemixer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class LoadingDialog {

    /**
     * One shared dialog. showLoading reuses it if present, so the first caller's context builds it
     * until hideLoading clears the field.
     */
    private static Dialog loadingDialog;

    public static void showLoading(Context context) {

        if (loadingDialog == null) {
            loadingDialog = new Dialog(context, R.style.TransDialog);
            ProgressBar progressBar = new ProgressBar(context);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressBar.getIndeterminateDrawable().setColorFilter(android.support.v4.content.ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

            loadingDialog.addContentView(progressBar, layoutParams);
            // It is not cancelable, so only hideLoading closes it.
            loadingDialog.setCancelable(false);
        }

        loadingDialog.show();
    }

    public static void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
