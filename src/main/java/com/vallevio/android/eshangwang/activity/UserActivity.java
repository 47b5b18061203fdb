package com.vallevio.android.eshangwang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.vallevio.android.eshangwang.fragment.UserFragment;

public class UserActivity extends SingleFragmentActivity implements UserFragment.onLogoutClickedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected Fragment createFragment() {
        return new UserFragment();
    }

    @Override
    public void onLogoutClicked() {
        finish();
    }
}
