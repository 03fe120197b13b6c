package com.qmuiteam.qmui.arch;

// Stands in for QMUI's arch-module activity (com.qmuiteam.qmui.arch.QMUIActivity, not served):
// a plain AppCompatActivity, without QMUI's swipe-back.

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {
}
