/*
 * Hosts the navigation graph, with the bottom bar and the action bar both bound to one
 * NavController. Home and more are top-level destinations, so neither shows an up arrow, and the
 * action bar hides while home is shown. launchPurchaseFlow starts the store purchase and reports
 * the answer in a toast.
 */
package com.oblenia.listening.speaking

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import billing.StoreBilling
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Read from the NavHostFragment itself; the cast throws if nav_host_fragment holds any
        // other kind of fragment.
        val navController =
            (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // Destinations in this set are treated as top-level, so the action bar shows no up arrow
        // on them.
        setupActionBarWithNavController(
            navController, AppBarConfiguration(setOf(R.id.navigation_home, R.id.navigation_more))
        )
        findViewById<BottomNavigationView>(R.id.nav_view).setupWithNavController(navController)
        // Home shows a toolbar of its own, with its menu.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.navigation_home) supportActionBar?.hide() else supportActionBar?.show()
        }
    }

    /**
     * Up goes back one destination in the graph; the activity's default up handling runs only when
     * the graph has nowhere to go.
     */
    override fun onSupportNavigateUp() =
        findNavController(R.id.nav_host_fragment).navigateUp() || super.onSupportNavigateUp()

    /**
     * Asks the store for the in-app product and tells the user the answer.
     */
    fun launchPurchaseFlow() {
        // The callback's Boolean picks which of the two messages the toast shows.
        StoreBilling.launchPurchase(this, getString(R.string.product_id)) { purchased ->
            Toast.makeText(
                this, if (purchased) R.string.purchased_message else R.string.not_purchased_message,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
