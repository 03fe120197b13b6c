package com.qmuiteam.qmui.arch;

// Stands in for QMUI's arch-module fragment (com.qmuiteam.qmui.arch.QMUIFragment, not served): an
// androidx Fragment whose view comes from onCreateView() and which reports onViewCreated(view).

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class QMUIFragment extends Fragment {

    /** The fragment's view. */
    protected abstract View onCreateView();

    /** Called once the view returned by onCreateView() is the fragment's view. */
    protected void onViewCreated(@NonNull View view) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        return onCreateView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
    }
}
