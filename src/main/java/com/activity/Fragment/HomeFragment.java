package com.activity.Fragment;

public class HomeFragment extends android.support.v4.app.Fragment {
}
