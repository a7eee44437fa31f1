/*
 * Stand-in for the fast-scroll library's interface (not served): the section title of a list position.
 */
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
