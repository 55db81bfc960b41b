package com.bralerix.ui.fragment;

import com.bralerix.ui.BaseFragment;

public class CategoryFragment extends BaseFragment {
}
