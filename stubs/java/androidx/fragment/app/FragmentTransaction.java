// Stand-in for androidx.fragment's FragmentTransaction: hands on to the framework's transaction.
package androidx.fragment.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction ft;

    FragmentTransaction(android.app.FragmentTransaction ft) {
        this.ft = ft;
    }

    /**
     * These return void, unlike androidx, whose add, hide and show return the transaction for
     * chaining.
     */
    public void add(int containerViewId, Fragment fragment, String tag) {
        ft.add(containerViewId, fragment, tag);
    }

    public void hide(Fragment fragment) {
        ft.hide(fragment);
    }

    public void show(Fragment fragment) {
        ft.show(fragment);
    }

    public void setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        ft.setCustomAnimations(enter, exit, popEnter, popExit);
    }

    public void addToBackStack(String name) {
        ft.addToBackStack(name);
    }

    public int commit() {
        return ft.commit();
    }

    public int commitAllowingStateLoss() {
        return ft.commitAllowingStateLoss();
    }
}
