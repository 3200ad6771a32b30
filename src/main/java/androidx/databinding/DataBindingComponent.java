package androidx.databinding;

/**
 * What the data-binding compiler generates for each app: one getter per instance binding adapter.
 * This app's layouts bind no expressions and declare no instance adapters, so it has none. Written
 * by hand because the data-binding compiler is not available to this build.
 */
public interface DataBindingComponent {
}
