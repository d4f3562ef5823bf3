// Stand-in for androidx.fragment's FragmentManager: hands on to the framework's android.app.FragmentManager.
package androidx.fragment.app;

public class FragmentManager {
    private final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fm.beginTransaction());
    }

    public int getBackStackEntryCount() {
        return fm.getBackStackEntryCount();
    }

    public android.app.FragmentManager.BackStackEntry getBackStackEntryAt(int index) {
        return fm.getBackStackEntryAt(index);
    }

    public void popBackStack() {
        fm.popBackStack();
    }

    public boolean popBackStackImmediate() {
        return fm.popBackStackImmediate();
    }

    public Fragment findFragmentByTag(String tag) {
        // Casts the framework's fragment, so one not extending this stub's Fragment throws
        // ClassCastException, unlike androidx.
        return (Fragment) fm.findFragmentByTag(tag);
    }
}
