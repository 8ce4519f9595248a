package com.ralmebex.pdftoimage;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: each one finds its views, fills them and sets its listeners in these
 * three steps, and can show a progress dialog while it works.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    public abstract void initComponents();

    public abstract void prepareViews();

    public abstract void setListener();

    /**
     * The dialog is built once and reused. The user cannot cancel it, so every caller must end its
     * work with dismissProgressDialog.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Does nothing if the dialog was never built or is already hidden.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
