package com.zalrevio.propertybase;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The launcher: loads the app's page and the plug-ins that res/xml/config.xml registers.
 */
public class MainActivity extends CordovaActivity {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
