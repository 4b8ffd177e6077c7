/*
 * An Architecture Components ViewModel with no state or behavior of its own.
 */
package com.renvoza.onewayvideo.viewmodel;

import android.arch.lifecycle.ViewModel;

public class OneWayVideoViewModel extends ViewModel {
}
