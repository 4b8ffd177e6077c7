/*
 * Dialog fragment with a message, a confirm button and an optional cancel button, configured
 * through chained setters and shown on an activity's fragment manager. The setters only store
 * values, and onCreateView copies them into the views. So they must be called before show; changes
 * made afterwards do not reach a view that already exists.
 */
package com.welrario.fingerprintcompat.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrario.fingerprintcompat.R;

public class CheckDialog extends DialogFragment {

  /**
   * Defaults used when setCancelTv or setSureTv is not called. desTvString stays null unless set,
   * which leaves the message empty.
   */
  private String cancelTvString = "取消";
  private String sureTvString = "确认";
  private String desTvString;
  private View.OnClickListener listener;

  private TextView cancelTv;
  private TextView sureTv;
  private TextView desTv;
  private boolean cancelTvVisible = true;

  public CheckDialog() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A dialog restored by the framework has lost its texts and listener: it closes.
    if (savedInstanceState != null) {
      dismiss();
    }
  }

  public CheckDialog setDesTv(String desTvString) {
    this.desTvString = desTvString;
    return this;
  }

  public CheckDialog setCancelTv(String cancelTvString) {
    this.cancelTvString = cancelTvString;
    return this;
  }

  public CheckDialog setCancelTvVisible(boolean visible) {
    this.cancelTvVisible = visible;
    return this;
  }

  public CheckDialog setSureTv(String sureTvString) {
    this.sureTvString = sureTvString;
    return this;
  }

  public CheckDialog setSureListener(View.OnClickListener listener) {
    this.listener = listener;
    return this;
  }

  public static CheckDialog build() {
      return new CheckDialog();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.dialog_normal, null);
    desTv = view.findViewById(R.id.ct_finger_dialog_des_tv);
    sureTv = view.findViewById(R.id.ct_finger_dialog_sure_tv);
    cancelTv = view.findViewById(R.id.ct_finger_dialog_cancel_tv);
    // Cancel only dismisses; GONE removes it from the layout rather than leaving a gap.
    cancelTv.setOnClickListener(v -> dismiss());
    if (!cancelTvVisible) {
      cancelTv.setVisibility(View.GONE);
    }
    desTv.setText(desTvString);
    sureTv.setText(sureTvString);
    cancelTv.setText(cancelTvString);
    // Without a listener the confirm button does nothing, not even dismiss. With one, dismissing
    // is up to the listener.
    if (listener != null) {
      sureTv.setOnClickListener(listener);
    }
    return view;
  }

  public void show(Activity context) {
    // A null activity is ignored; the fragment tag is the class's simple name, CheckDialog.
    if (context != null) {
      super.show(context.getFragmentManager(),getClass().getSimpleName());
    }
  }
}
