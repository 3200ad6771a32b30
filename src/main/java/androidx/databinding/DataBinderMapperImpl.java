package androidx.databinding;

/**
 * What the data-binding compiler generates for each app: DataBindingUtil creates this class by name
 * and asks it for the binding of every inflated layout. It merges the app's own mapper, which in
 * turn brings in the base adapters' mapper. Written by hand because the data-binding compiler is
 * not available to this build.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new cc.seltavik.com.chefchili.DataBinderMapperImpl());
    }
}
