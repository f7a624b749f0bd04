/*
 * Stand-in for the data-binding runtime (not served): the root view of a binding layout names its
 * binding class in its tag, and bind() builds that class over the view.
 */
package androidx.databinding;

import android.view.View;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        if (!(root.getTag() instanceof String)) {
            throw new IllegalArgumentException("View is not a binding layout");
        }
        try {
            return (T) Class.forName((String) root.getTag()).getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("View is not a binding layout", e);
        }
    }
}
