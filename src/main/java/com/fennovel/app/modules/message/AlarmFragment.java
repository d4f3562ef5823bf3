/*
 * Adds nothing, so it shows BaseFragment's blank page and declines keys.
 */
package com.fennovel.app.modules.message;

import com.fennovel.app.modules.BaseFragment;

public class AlarmFragment extends BaseFragment {
}
