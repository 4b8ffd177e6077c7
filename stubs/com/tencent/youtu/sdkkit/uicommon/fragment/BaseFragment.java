// Stand-in for the Youtu SDK kit's base screen fragment (the SDK is not served by any registry): a
// title over a content area that the subclass fills in setFragmentView(), view lookups, click
// registration and a tip dialog.
package com.tencent.youtu.sdkkit.uicommon.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public interface IPopTipHandler {
        void onOK();

        void onCancel();
    }

    private LinearLayout root;
    private TextView titleView;
    private FrameLayout content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(getActivity());
        titleView.setText(getActivity().getTitle());
        root.addView(titleView);
        content = new FrameLayout(getActivity());
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFragmentView();
        return root;
    }

    public abstract void setFragmentView();

    public abstract void openCamera();

    public abstract void closeCamera();

    public abstract void startPreview(SurfaceHolder holder);

    public void onCancel() {
    }

    @Override
    public void onClick(View v) {
    }

    public void setView(int layoutId) {
        content.removeAllViews();
        LayoutInflater.from(getActivity()).inflate(layoutId, content, true);
    }

    public void setTitleGone() {
        titleView.setVisibility(View.GONE);
    }

    public View $(int id) {
        return root.findViewById(id);
    }

    /** Sends the clicks of these views to onClick. */
    public void $$(int... ids) {
        for (int id : ids) {
            View v = $(id);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    /** A dialog with the tip and its detail; OK and cancel reach the handler when there is one. */
    public void popTip(String tip, String detail, final IPopTipHandler handler) {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(detail == null || detail.isEmpty() ? tip : tip + "\n" + detail)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (handler != null) {
                            handler.onOK();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (handler != null) {
                            handler.onCancel();
                        }
                    }
                })
                .show();
    }
}
