/*
 * Builds and shows an AlertDialog from the settings gathered by TipDialogBuilder. showDialog
 * rebuilds the dialog from the stored fields on every call, choosing the two-button layout only
 * when both the cancel and confirm texts are non-empty. It then makes the dialog full screen and
 * lets it take focus once shown. Click listeners read the package-private dialog, listener and
 * cancelable fields, and dismissDialog and isDialogShowing act on the last dialog built.
 */
package com.zallevan.client.player;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallevan.client.utils.Utils;
import com.cylara.utils.LogFacade;
import com.sq.sdk.zennorio.R;

public class TipDialog {

    private static String tag = "AcsPlayDialog";
    /**
     * Set by buildDialog and null until showDialog has run, which dismissDialog and
     * isDialogShowing both check.
     */
    AlertDialog dialog;
    private String title;
    private int icon;
    private CharSequence content;
    private String confirmText;
    TipDialogClickListener confirmListener;
    private String cancelText;
    TipDialogClickListener cancelListener;
    Context context;
    private View customView;
    boolean cancelable;

    private void buildDialog() {
        //noinspection all
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AcsDialog);
        String cancelText = this.cancelText;
        String confirmText = this.confirmText;
        // For example, confirm "OK" with an empty cancel selects the single-button layout, while
        // setting both texts selects the two-button one.
        boolean isTwoBtn = !TextUtils.isEmpty(cancelText) && !TextUtils.isEmpty(confirmText);
        int tipViewLayout = isTwoBtn ? R.layout.view_dialog_tip_two_button : R.layout.view_dialog_tip_single_button;
        View tipView = View.inflate(context, tipViewLayout, null);
        TextView title = tipView.findViewById(R.id.dialog_title);
        TextView content = tipView.findViewById(R.id.dialog_content);
        TextView confirm = tipView.findViewById(R.id.dialog_confirm);
        TextView cancel = tipView.findViewById(R.id.dialog_cancel);
        ViewGroup parent = tipView.findViewById(R.id.parent);
        // A click on the root view goes to TipDialogConfirmListener, which dismisses the dialog
        // and calls the cancel callback only when the dialog is cancelable.
        tipView.setOnClickListener(new TipDialogConfirmListener(this));
        // A custom view replaces every child of the parent container, and the built-in buttons and
        // texts are left unset.
        if (customView != null) {
            parent.removeAllViews();
            // A view can have only one parent, so it is first detached from any earlier one;
            // otherwise addView throws IllegalStateException.
            ViewGroup viewGroup = (ViewGroup) customView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(customView);
            }
            parent.addView(customView);
        } else {
            if (cancel != null) {
                cancel.setText(this.cancelText);
                cancel.setOnClickListener(new DialogCancelListener(this));
            }
            if (confirm != null) {
                confirm.setText(this.confirmText);
                confirm.setOnClickListener(new DialogButtonListener(this));
            }
            content.setText(this.content);
            // An empty or null title falls back to the default dialog_title string.
            title.setText(
                    TextUtils.isEmpty(this.title) ? this.context.getResources().getText(R.string.dialog_title) : this.title);
            confirm.setText(this.confirmText);
        }
        builder.setView(tipView);
        //noinspection all
        builder.setCancelable(cancelable);
        dialog = builder.create();
        //noinspection all
        dialog.setCancelable(cancelable);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The window stays not focusable while it is being shown, a common way to keep the system
        // bars hidden. showDialog clears this flag right after show so the dialog can take input.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setOnDismissListener(new DialogDismissListener(this));
    }


    public void dismissDialog() {
        if (null == dialog) {
            LogFacade.logError(tag, "dismiss error, dialog is null");
            return;
        }
        dialog.dismiss();
    }


    public boolean isDialogShowing() {
        return null == dialog ? false : dialog.isShowing();
    }


    public void showDialog() {
        // Each call builds a new AlertDialog and replaces the reference to any earlier one.
        buildDialog();
        if (null == dialog) {
            LogFacade.logError(tag, "createDialog error, dialog is null");
            return;
        }
        Utils.setFullScreenImmersive(dialog.getWindow());
        Window window = dialog.getWindow();
        // On Android 9 and later, the window may draw into the display cutout area and lay out
        // full screen behind the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    /**
     * Callback for the confirm and cancel actions; it receives the dialog that was clicked.
     */
    public interface TipDialogClickListener {
        void onClick(AlertDialog dialog);
    }

    /**
     * Copies every builder value; instances are made only through create.
     */
    private TipDialog(TipDialogBuilder builder) {
        this.title = builder.title;
        this.icon = builder.icon;
        this.content = builder.content;
        this.confirmText = builder.confirmText;
        this.confirmListener = builder.confirmListener;
        this.cancelText = builder.cancelText;
        this.cancelListener = builder.cancelListener;
        this.context = builder.context;
        this.customView = builder.customView;
        this.cancelable = builder.cancelable;
    }

    /**
     * Fluent builder in which each setter stores one value and returns the builder itself. The
     * defaults are the bell icon and cancelable true.
     */
    public static final class TipDialogBuilder {
        private String title;
        private int icon = R.drawable.ic_bell_white;
        private CharSequence content;
        private String confirmText;
        private TipDialogClickListener confirmListener;
        private String cancelText;
        private TipDialogClickListener cancelListener;
        private Context context;
        private View customView;
        private boolean cancelable = true;

        /**
         * The context is used to inflate the layout and to read the default title.
         */
        public TipDialogBuilder(Context context) {
            this.context = context;
        }

        public TipDialog create() {
            return new TipDialog(this);
        }

        public TipDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TipDialogBuilder setConfirmListener(TipDialogClickListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public TipDialogBuilder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public TipDialogBuilder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public TipDialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public TipDialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public TipDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public TipDialogBuilder setCustomIcon(int resId) {
            return this;
        }


    }
}
