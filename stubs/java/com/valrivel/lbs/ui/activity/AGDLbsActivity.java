// Stand-in for the maker's second map/GPS location screen (com.valrivel.lbs.ui, card type 5; a
// device screen no registry serves): the same plain screen as GDLbsActivity.
package com.valrivel.lbs.ui.activity;

public class AGDLbsActivity extends GDLbsActivity {
}
