package com.vallevio.android.eshangwang.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.vallevio.android.eshangwang.fragment.LoginFragment;

public class LoginActivity extends SingleFragmentActivity implements LoginFragment.onLoginCompleteListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected Fragment createFragment() {
        return new LoginFragment();
    }

    @Override
    public void onLoginComplete() {
        finish();
    }
}
