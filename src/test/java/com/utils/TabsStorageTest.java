/*
 * Round-trips a two-tab list through TabsStorage under Robolectric. Loading before any save gives
 * null. After saving, a separate TabsStorage instance reads the tabs back in list order with their
 * title, id, type and URL.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.model.TabsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabsStorageTest {

    @Test
    public void storedTabsComeBackInOrderWithEveryField() {
        Context context = RuntimeEnvironment.getApplication();
        TabsStorage storage = new TabsStorage();
        // Null, not an empty list, is what loadTabs returns when nothing has been saved yet.
        assertNull(storage.loadTabs(context));

        List<TabsInfo> tabs = new ArrayList<>();
        tabs.add(tab("Agenda", "10", "contain", null));
        tabs.add(tab("Website", "21", "weblink", "http://127.0.0.1/site"));
        storage.saveTabs(tabs, context);

        // A fresh instance makes the tabs come from what saveTabs stored through the context, not
        // from state kept in the first object.
        List<TabsInfo> loaded = new TabsStorage().loadTabs(context);
        assertEquals(2, loaded.size());
        assertEquals("Agenda", loaded.get(0).getTitle());
        assertEquals("10", loaded.get(0).getId());
        assertEquals("weblink", loaded.get(1).getType());
        assertEquals("http://127.0.0.1/site", loaded.get(1).getUrl());
    }

    private static TabsInfo tab(String title, String id, String type, String url) {
        TabsInfo tab = new TabsInfo();
        tab.setTitle(title);
        tab.setId(id);
        tab.setType(type);
        tab.setUrl(url);
        return tab;
    }
}
