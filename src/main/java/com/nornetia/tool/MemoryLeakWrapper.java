/*
 * Leak-watching hooks that do nothing: initialize ignores its argument and returns true, and both
 * watch overloads have empty bodies.
 */
package com.nornetia.tool;

import com.nornetia.MyApplication;
import com.nornetia.ui.base.BaseActivity;
import com.nornetia.ui.base.BaseFragment;

public class MemoryLeakWrapper {
    private MemoryLeakWrapper() {
    }

    public static boolean initialize(MyApplication myApplication) {
        return true;
    }

    public static void watch(BaseActivity baseActivity) {
    }

    public static void watch(BaseFragment baseFragment) {
    }
}
