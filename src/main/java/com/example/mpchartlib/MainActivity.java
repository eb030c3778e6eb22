/*
 * Bare activity whose creation only calls the superclass and sets no content view.
 */
package com.example.mpchartlib;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
