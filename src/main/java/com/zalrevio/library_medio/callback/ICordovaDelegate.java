package com.zalrevio.library_medio.callback;

import android.content.Intent;

/**
 * Handed in by MediaHelper's caller: starts activities whose results the caller forwards to
 * MediaHelper.onActivityResult, and shows or hides its loading state.
 */
public interface ICordovaDelegate {
    void startActivityForResultImpl(Intent intent, int requestCode);

    void showLoading();

    void hideLoading();
}
