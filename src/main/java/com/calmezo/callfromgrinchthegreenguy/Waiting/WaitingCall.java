/*
 * Shows the waiting layout, whose second child holds the chat's name, as the tests check;
 * WaintingVideo reuses this screen unchanged.
 */
package com.calmezo.callfromgrinchthegreenguy.Waiting;

import android.os.Bundle;

import base.BaseActivity;

import com.calmezo.callfromgrinchthegreenguy.R;

public class WaitingCall extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waiting);
    }
}
