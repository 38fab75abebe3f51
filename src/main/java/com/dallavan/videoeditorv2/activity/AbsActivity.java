package com.dallavan.videoeditorv2.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.k0;
import androidx.appcompat.app.AppCompatActivity;

import com.editor.video.videomaker.std.R;

import app.audio.list.BaseFragment;

public abstract class AbsActivity extends AppCompatActivity{

    private static final int REQUEST_CODE = 231;

    /**
     * Called from onCreate before any view exists, so it must return a valid layout for
     * setContentView.
     */
    public abstract int getLayoutResId();

    public void showFragment(BaseFragment fragment){
        try {
            x().r()
                    .D(R.id.view_container, fragment)
                    .o(null)
                    .q();
        } catch (Exception e) {
            x().r()
                    .D(R.id.view_container, fragment)
                    .o(null)
                    .r();
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@k0 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
    }

}
