package com.lorvenor.live.fragment;

import androidx.fragment.app.Fragment;

/** The room's question tab; the room makes one but shows no such tab yet. */
public class QuestionFragment extends Fragment {
}
