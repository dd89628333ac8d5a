/*
 * Single callback that lets pages ask the hosting pager to close.
 */
package com.nornetia.ui.presentation;

interface VerticalPagerListener {

    void close();

}
