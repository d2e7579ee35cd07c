package com.belvilor.android.vertical_streetdance.im.viewfeatures;

//Base View
public interface MvpView {
}
