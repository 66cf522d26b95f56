package com.activity.Fragment;

public class ShareFragment extends android.support.v4.app.Fragment {
}
