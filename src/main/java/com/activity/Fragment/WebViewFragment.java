package com.activity.Fragment;

public class WebViewFragment extends android.support.v4.app.Fragment {
}
