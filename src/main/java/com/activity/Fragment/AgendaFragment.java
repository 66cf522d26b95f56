package com.activity.Fragment;

public class AgendaFragment extends android.support.v4.app.Fragment {
}
