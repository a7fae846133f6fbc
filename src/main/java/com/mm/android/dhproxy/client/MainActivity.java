package com.mm.android.dhproxy.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.welnonor.smartalarm.R;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Activity requires the super call here before the content view is set.
        super.onCreate(savedInstanceState);
        setContentView(R.array.config_center_id_array);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.welnonor.sdk.R.dimen.abc_action_bar_content_inset_material, menu);
        // Returning true makes the menu displayable.
        return true;
    }

}
