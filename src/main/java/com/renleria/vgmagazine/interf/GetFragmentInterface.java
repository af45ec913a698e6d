/*
 * Lets a caller fetch the Fragment that sits at a given position.
 */
package com.renleria.vgmagazine.interf;

import androidx.fragment.app.Fragment;

public interface GetFragmentInterface {
    Fragment getFragmentByPosition(int position);
}
