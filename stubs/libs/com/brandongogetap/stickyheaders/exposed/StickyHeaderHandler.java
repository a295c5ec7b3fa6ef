// Stand-in for com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler (sticky-headers library; no registry serves it).
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {

    /** The adapter's items, in adapter order; items that implement {@link StickyHeader} are headers. */
    List<?> getAdapterData();
}
