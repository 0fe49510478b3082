/*
 * Hides the navigation bar (and, from API 19, the status bar in sticky immersive mode) when any
 * subclass activity is created. It also installs a listener that reapplies a fixed flag value
 * whenever the system changes UI visibility, so the bars are hidden again after the user reveals
 * them.
 */
package com.melbelio.jinxingda.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class BaseActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBottomUIMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Called from onCreate. Below API 16 neither flag branch runs, but the visibility listener is
     * still installed.
     */
    protected void hideBottomUIMenu(){
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 15 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //软件右下角三个导航健
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; //防止用户操作以后界面显示
            decorView.setSystemUiVisibility(uiOptions);

        }
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        int uiOptions;
                        // The flag value is chosen by API level at each callback; it does not
                        // reuse uiOptions from the enclosing method.
                        if (Build.VERSION.SDK_INT >= 19) {
                            uiOptions = 0x1706; //黏性的
                        } else {
                            uiOptions = 0x707;  //防止用户操作以后界面显示
                        }
                        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                    }

                });

    }

}
