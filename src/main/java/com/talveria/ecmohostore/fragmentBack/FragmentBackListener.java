/*
 * Single no-argument callback, onbackForward, that implementers supply for back-key handling.
 */
package com.talveria.ecmohostore.fragmentBack;

/**
 * android处理fragment的回退键问题
 */
public interface FragmentBackListener {
    void onbackForward();
}
