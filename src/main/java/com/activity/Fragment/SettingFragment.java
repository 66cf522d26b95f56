package com.activity.Fragment;

public class SettingFragment extends android.support.v4.app.Fragment {
}
