/*
 * Settings screen for picture quality and a splice option. Three checkboxes act as a single choice
 * mapped to codes 1, 5 and 9, and a fourth toggles splicing. The current values arrive as the
 * "mDefinition" and "mSplic" extras. They go back as "definition" and "splic" with result code 1
 * when the on-screen back button is pressed.
 */
package com.melbelio.jinxingda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbelio.jinxingda.R;

public class SetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.set_back)
    Button mSetBack;
    @BindView(R.id.smooth_cb)
    CheckBox mSmoothCb;
    @BindView(R.id.low_cb)
    CheckBox mLowCb;
    @BindView(R.id.high_cb)
    CheckBox mHighCb;
    @BindView(R.id.splic_cb)
    CheckBox mSplicCb;
    /**
     * Only 1, 5 or 9 is ever assigned; the default 5 matches the low-quality checkbox.
     */
    private int definition=5;//控制分辨率
    private  boolean mIsSplic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        ButterKnife.bind(this);
        // Listeners are attached before the incoming values are applied, so the setChecked calls
        // below also update definition and mIsSplic. An unchecked box that stays unchecked fires
        // nothing and keeps the defaults.
        initview();
        //获取画质设置值
        Intent intent = getIntent();
        int currentDefinition = intent.getIntExtra("mDefinition", 5);
        boolean splic = intent.getBooleanExtra("mSplic", false);
        mSplicCb.setChecked(splic);
        // A value other than 1, 5 or 9 checks no box and leaves definition at 5.
        if (currentDefinition == 1) {
            mSmoothCb.setChecked(true);
        }
        if (currentDefinition == 5) {
            mLowCb.setChecked(true);
        }
        if (currentDefinition == 9) {
            mHighCb.setChecked(true);
        }
    }




    private void initview() {
        mSetBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("definition", definition);
                intent.putExtra("splic", mIsSplic);
                // The code is 1, not RESULT_OK (-1). Leaving by the system back key skips this
                // call, so nothing is returned.
                setResult(1, intent);
                finish();
            }
        });
        mSmoothCb.setOnCheckedChangeListener(this);
        mLowCb.setOnCheckedChangeListener(this);
        mHighCb.setOnCheckedChangeListener(this);
        mSplicCb.setOnCheckedChangeListener(this);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.smooth_cb:
                // Unchecking the other two boxes calls back here with isChecked false, which
                // changes nothing, so there is no loop. Unchecking the chosen box itself keeps its
                // code.
                if (isChecked) {
                    definition = 1;
                    mLowCb.setChecked(false);
                    mHighCb.setChecked(false);

                }
                break;
            case R.id.low_cb:
                if (isChecked) {
                    definition = 5;
                    mSmoothCb.setChecked(false);
                    mHighCb.setChecked(false);
                }
                break;
            case R.id.high_cb:
                if (isChecked) {
                    definition = 9;
                    mSmoothCb.setChecked(false);
                    mLowCb.setChecked(false);
                }
                break;
            case R.id.splic_cb:
                if (isChecked) {
                    mIsSplic=true;
                }else{
                    mIsSplic=false;
                }
                break;
            default:
                break;
        }
    }
}
