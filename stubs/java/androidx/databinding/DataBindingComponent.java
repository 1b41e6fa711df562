/*
 * Stand-in for the class that the data-binding compiler generates into the runtime's package: the app has no
 * binding adapters that need instances, so the component is empty.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
