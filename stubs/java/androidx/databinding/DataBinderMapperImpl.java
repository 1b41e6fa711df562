/*
 * Stand-in for the mapper that the data-binding compiler generates for DataBindingUtil: it hands on to the
 * app's hand-kept com.raldanex.ovoweb.DataBinderMapperImpl.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.raldanex.ovoweb.DataBinderMapperImpl());
    }
}
