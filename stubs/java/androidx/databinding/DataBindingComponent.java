// Stand-in for the data binding runtime's DataBindingComponent (androidx.databinding:databinding-runtime),
// which is not served here. The app declares no binding adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
