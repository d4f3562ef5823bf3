// Stand-in for androidx.fragment's FragmentActivity: a plain Activity whose fragment manager hands on
// to the framework's.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
