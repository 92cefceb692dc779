/*
 * Abstract support-library Fragment that adds nothing to its superclass.
 */
package com.wellaren.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
