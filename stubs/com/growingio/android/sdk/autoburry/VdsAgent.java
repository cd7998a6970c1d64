/*
 * Every hook has an empty body, whereas GrowingIO's real agent records these events.
 */
package com.growingio.android.sdk.autoburry;

import android.content.Intent;
import android.widget.Toast;

/**
 * Stand-in for GrowingIO's analytics agent: the hooks the app calls, each a no-op.
 */
public final class VdsAgent {

    public static void onClick(Object listener, Object view) {
    }

    public static void onNewIntent(Object activity, Intent intent) {
    }

    public static void onServiceStartCommand(Object service, Intent intent, int flags, int startId) {
    }

    public static void showToast(Toast toast) {
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void onFragmentPause(Object fragment) {
    }

    public static void onFragmentResume(Object fragment) {
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
    }
}
