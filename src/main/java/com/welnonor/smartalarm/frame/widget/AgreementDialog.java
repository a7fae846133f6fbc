/*
 * Shows the agreement layout in a dialog without a title that the back key and outside taps cannot
 * close. Each of its four taps is forwarded to the listener together with the dialog itself. The
 * dialog never dismisses on its own, so the listener must close it, for example on agree.
 */
package com.welnonor.smartalarm.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.welnonor.smartalarm.R;

/**
 * First-install dialog: links to the user agreement and the privacy policy, and the choice to
 * agree or disagree. It cannot be cancelled; the listener decides what each choice does.
 */
public class AgreementDialog extends Dialog {
    public interface AgreementListener {
        void onUserAgreementClick(AgreementDialog dialog);

        void onPrivacyPolicyClick(AgreementDialog dialog);

        void onDisagreeClick(AgreementDialog dialog);

        void onAgreeClick(AgreementDialog dialog);
    }

    private AgreementListener listener;

    public AgreementDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_agreement);
        // Not cancelable, so the back key and outside taps do nothing and the dialog's own buttons
        // are the only choices left.
        setCancelable(false);
        findViewById(R.id.tv_agreement_user).setOnClickListener(v -> {
            if (listener != null) {
                listener.onUserAgreementClick(this);
            }
        });
        findViewById(R.id.tv_agreement_privacy).setOnClickListener(v -> {
            if (listener != null) {
                listener.onPrivacyPolicyClick(this);
            }
        });
        findViewById(R.id.btn_agreement_disagree).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDisagreeClick(this);
            }
        });
        findViewById(R.id.btn_agreement_agree).setOnClickListener(v -> {
            if (listener != null) {
                listener.onAgreeClick(this);
            }
        });
    }

    /**
     * Taps made before a listener is set are ignored. Returns this so the call can be chained with
     * show.
     */
    public AgreementDialog setListener(AgreementListener listener) {
        this.listener = listener;
        return this;
    }
}
