// Stand-in for com.brandongogetap.stickyheaders.exposed.StickyHeader (sticky-headers library; no registry serves it).
// Marker for the adapter items that are section headers, which StickyLayoutManager keeps at the top of the list.
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeader {
}
