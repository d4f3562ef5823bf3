// Stand-in for androidx.fragment's Fragment (not served on Maven Central): the framework's fragment.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
