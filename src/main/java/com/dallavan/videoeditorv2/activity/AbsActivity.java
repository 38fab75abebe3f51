/*
 * Base activity that inflates the layout a subclass returns from getLayoutResId and stacks
 * fragments into the view_container area. Each fragment shown is added on top of the current one
 * and recorded on the back stack.
 */
package com.dallavan.videoeditorv2.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.editor.video.videomaker.std.R;

import app.audio.list.BaseFragment;

public abstract class AbsActivity extends AppCompatActivity{

    private static final int REQUEST_CODE = 231;

    public abstract int getLayoutResId();

    public void showFragment(BaseFragment fragment){
        try {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.view_container, fragment)
                    .addToBackStack(null)
                    .commit();
        } catch (Exception e) {
            // commit throws once the activity's state has been saved, so the same add is retried
            // with commitAllowingStateLoss, which goes through but can be lost if the activity is
            // later restored from that saved state.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.view_container, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after the superclass setup, so a subclass's view lookups work only after its
        // own super.onCreate call.
        setContentView(getLayoutResId());
    }

}
