/*
 * Publishes two goods and an advert to the local API server and checks what the store activity
 * lists. Only goods of the category the store shows must appear, carrying the price that was sent.
 * The names and find helpers read GoodsEntity items from the list adapter and skip any other item.
 */
package com.calbenex.diapersapp.activity.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calbenex.diapersapp.R;
import com.calbenex.diapersapp.entity.GoodsEntity;
import com.calbenex.diapersapp.testing.ApiCalls;
import com.calbenex.diapersapp.testing.Host;
import com.calbenex.diapersapp.testing.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void storeListsThePublishedDiaperGoods() throws Exception {
        StandIns.startServer();
        // The nanoTime suffix keeps the name unique, since the server may still hold goods
        // published by other tests.
        String name = "Night diaper " + System.nanoTime();
        ApiCalls.publish("goods", null, "category", "尿不湿", "name", name, "pic", "x.png", "price", "9.90", "symbol", "$");
        // These goods are in another category and must not be listed.
        ApiCalls.publish("goods", null, "category", "wipes", "name", "Wipes", "pic", "w.png", "price", "1", "symbol", "$");
        ApiCalls.publish("advert", null, "pic", "ad.png", "url", "http://127.0.0.1/ad");

        StoreActivity store = (StoreActivity) Host.launch(new Intent(Host.app(), StoreActivity.class));
        ListView list = store.findViewById(R.id.refresh_list);
        // The list fills after a request, so the test waits for the new name to appear.
        Host.await("goods listed", 10000, () -> names(list.getAdapter()).contains(name));

        List<String> shown = names(list.getAdapter());
        assertTrue(shown + " lists only the diaper category", !shown.contains("Wipes"));
        // The price is kept as the string "9.90", with its trailing zero.
        assertEquals("9.90", ((GoodsEntity) find(list.getAdapter(), name)).getPrice());
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter can hold items that are not goods, and those are skipped.
            if (adapter.getItem(i) instanceof GoodsEntity) {
                names.add(((GoodsEntity) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    private static Object find(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof GoodsEntity && name.equals(((GoodsEntity) adapter.getItem(i)).getName())) {
                return adapter.getItem(i);
            }
        }
        return null;
    }
}
