/*
 * Stand-in for the data-binding library's mapper base (not served), so that the generated
 * DataBinderMapperImpl compiles: collectDependencies() lists the mappers that it hands lookups on
 * to.
 */
package android.databinding;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
