/*
 * Marker interface whose implementers receive ViewPager page-change callbacks.
 */
package com.share.symplifitrade.Utils;

import android.support.v4.view.ViewPager;

interface PageIndicator extends ViewPager.OnPageChangeListener
{
}
