/*
 * Shows the Bluetooth device list as a fixed-width, slightly see-through dialog. The list view is
 * bound to an adapter built over the mBlueBean list. Tapping a row hands that row's address and
 * name to MainActivity.clickItem and closes the dialog.
 */
package com.melbelio.jinxingda.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melbelio.jinxingda.R;
import com.melbelio.jinxingda.activity.MainActivity;
import com.melbelio.jinxingda.adapter.BlueListAdapter;
import com.melbelio.jinxingda.base.MyApplication;
import com.melbelio.jinxingda.bean.BlueBean;
import com.melbelio.jinxingda.utils.DensityUtils;

import java.util.ArrayList;

/**
 * @tip 蓝牙列表弹窗
 */
public class BlueDialogFragment extends DialogFragment {

    public ListView mLv_blue_tooth;
    public ProgressBar mPb_blue_tooth;
    /**
     * The adapter below is built over this same list object, so rows come from whatever mBlueBean
     * holds.
     */
    public ArrayList<BlueBean> mBlueBean = new ArrayList<>();
    public BlueListAdapter mBlueListAdapter = new BlueListAdapter(MyApplication.getInstance(), mBlueBean);

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 280 dp is converted to pixels for the current screen density. Height wraps the content,
        // and an alpha of 0.8 draws the window at 80% opacity.
        params.width = DensityUtils.dp2px(MyApplication.getInstance(), 280.0f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.alpha = 0.8f;
        window.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, so this has to
        // stay ahead of returning the view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View mView = inflater.inflate(R.layout.fragment_dialog_blue, null);
        mLv_blue_tooth = (ListView) mView.findViewById(R.id.lv_blue_tooth);
        mPb_blue_tooth = (ProgressBar) mView.findViewById(R.id.pb_blue_tooth);

        mLv_blue_tooth.setAdapter(mBlueListAdapter);
        // The position indexes mBlueBean directly, so the list must match what the adapter is
        // showing. The cast requires the host activity to be MainActivity.
        mLv_blue_tooth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity)getActivity()).clickItem(mBlueBean.get(position).address, mBlueBean.get(position).name);
                dismiss();
            }
        });
        return mView;
    }

}
