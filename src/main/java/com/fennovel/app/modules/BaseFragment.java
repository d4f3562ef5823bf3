/*
 * Base fragment giving subclasses an empty FrameLayout page and a key hook to override.
 */
package com.fennovel.app.modules;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    /** 页面内容由子类提供；默认为空白页 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getActivity());
    }

    /**
     * Returning false reports the key as not handled; subclasses override to consume one.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
