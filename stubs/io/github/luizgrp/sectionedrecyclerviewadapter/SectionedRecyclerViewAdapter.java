// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
// (SectionedRecyclerViewAdapter library), which is not served here. Not the real library: the app
// only creates one (DallaLinChecklistActivity) and never adds a section to it or shows it, so
// that is all this class offers.
package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * A RecyclerView adapter made of sections; this stand-in holds no sections.
 */
public class SectionedRecyclerViewAdapter {

    /**
     * Unlike the library's adapter, this class is no RecyclerView.Adapter, so it cannot be set on
     * a RecyclerView.
     */
    public SectionedRecyclerViewAdapter() {
    }
}
