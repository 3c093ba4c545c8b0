package com.lorvenor.beidou_android.base;

import androidx.fragment.app.Fragment;

/** Base of the app's fragments. */
public class BaseFragment extends Fragment {
}
