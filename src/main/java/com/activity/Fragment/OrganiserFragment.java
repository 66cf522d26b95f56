package com.activity.Fragment;

public class OrganiserFragment extends android.support.v4.app.Fragment {
}
