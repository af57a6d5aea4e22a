/*
 * The shop's home once signed in: a bottom navigation bar over one fragment container, showing
 * the point of sale first and swapping in inventory, reports and settings as their items are
 * chosen. The first fragment is added only on a fresh start; after a recreate (MoreFragment
 * recreates the activity when the role changes) the fragment manager brings back the one that
 * was showing.
 */
package com.example.tradezasystem;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            Fragment fragment;
            if (id == R.id.nav_inventory) fragment = new InventoryFragment();
            else if (id == R.id.nav_reports) fragment = new ReportsFragment();
            else if (id == R.id.nav_more) fragment = new MoreFragment();
            else fragment = new PosFragment();
            show(fragment);
            return true;
        });
        // Tapping the item already shown keeps its screen (and the cart) as it is.
        bottomNavigation.setOnItemReselectedListener(item -> { });

        if (savedInstanceState == null) {
            show(new PosFragment());
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }
}
