package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.model.TabsInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TabsStorage {

    private Gson gson;
    public void saveTabs(List<TabsInfo> tabs, Context context) {

        // the shared preferences holding the tabs.
        SharedPreferences prefs = context.getSharedPreferences("tabs_data",Context.MODE_PRIVATE);
        gson = new Gson();
        String json = gson.toJson(tabs); // json form of the tabs object
        SharedPreferences.Editor editor = prefs.edit();
        // The preferences file and the key are both "tabs_data"; loadTabs reads the same pair.
        editor.putString("tabs_data",json);
        // commit writes synchronously, so the tabs are on disk once this returns.
        editor.commit();


    }

    // this fetches the tabs data from the shared preferences.
    public ArrayList<TabsInfo> loadTabs(Context context){

        SharedPreferences sharedPref = context.getSharedPreferences("tabs_data", Context.MODE_PRIVATE);
        ArrayList<TabsInfo> tabsList = null;
        if(sharedPref.contains("tabs_data")){
            gson = new Gson();
            String json = sharedPref.getString("tabs_data", "");
            // The TypeToken carries the element type, which is lost to erasure. Without it Gson
            // would build maps, not TabsInfo objects.
            Type type = new TypeToken<List<TabsInfo>>() {}.getType();
            tabsList = gson.fromJson(json, type); // parse the stored tabs list
        }
        return  tabsList;   // null when nothing is stored

    }
}
