package weldator.com.advancesmsapp.controllers.fragments;

import androidx.fragment.app.Fragment;

/**
 * Type of the fragments that BaseActivity places in R.id.fragmentContainer.
 */
public abstract class BaseFragment extends Fragment {
}
