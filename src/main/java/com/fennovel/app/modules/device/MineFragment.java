/*
 * Inherits BaseFragment unchanged: a blank page and a key hook returning false.
 */
package com.fennovel.app.modules.device;

import com.fennovel.app.modules.BaseFragment;

public class MineFragment extends BaseFragment {
}
