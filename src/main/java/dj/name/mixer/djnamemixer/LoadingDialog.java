package dj.name.mixer.djnamemixer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class LoadingDialog {

    /**
     * One shared dialog. showLoading reuses it for the context that built it; another context (a
     * later screen, whose predecessor's window may be gone) gets a new one.
     */
    private static Dialog loadingDialog;
    private static Context loadingContext;

    public static void showLoading(Context context) {

        if (loadingDialog == null || loadingContext != context) {
            loadingContext = context;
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
            loadingContext = null;
        }
    }
}
