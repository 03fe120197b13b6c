package com.qmuiteam.qmui.arch;

// Stands in for QMUI's arch-module fragment host (com.qmuiteam.qmui.arch.QMUIFragmentActivity, not
// served): a plain AppCompatActivity, without QMUI's swipe-back.

import androidx.appcompat.app.AppCompatActivity;

public class QMUIFragmentActivity extends AppCompatActivity {
}
