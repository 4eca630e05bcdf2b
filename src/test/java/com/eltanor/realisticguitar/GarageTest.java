package com.eltanor.realisticguitar;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class GarageTest {

    /** Binds row i of the garage list as the RecyclerView does. */
    static RecyclerView.ViewHolder row(MainMenu menu, int i) {
        RecyclerView list = menu.findViewById(R.id.garageRecyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder;
    }

    @Test
    public void firstLaunchShowsEightGuitarsWithTheLockedOnesHalfTransparent() throws Exception {
        MainMenu menu = (MainMenu) App.launch();
        String[] names = {"Clean Guitar", "Overdriven Guitar", "Distorted Guitar", "Acoustic Guitar",
                "Classical Guitar", "Bass Guitar", "Acoustic Bass Guitar", "Ukelele"};
        RecyclerView list = menu.findViewById(R.id.garageRecyclerView);
        assertEquals(8, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            RecyclerView.ViewHolder holder = row(menu, i);
            assertEquals(names[i], ((TextView) holder.itemView.findViewById(R.id.name)).getText().toString());
            assertNotNull(((ImageView) holder.itemView.findViewById(R.id.drawable)).getDrawable());
            assertEquals(i < 2 ? 1f : 0.5f, holder.itemView.getAlpha(), 0f);
        }
        assertTrue(list.getChildCount() > 0);
    }
}
