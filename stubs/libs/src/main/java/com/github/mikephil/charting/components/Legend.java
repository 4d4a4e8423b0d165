// Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by any registry): only the members this app calls.
package com.github.mikephil.charting.components;

/** The row of colour keys and labels under the chart. */
public class Legend extends ComponentBase {
}
