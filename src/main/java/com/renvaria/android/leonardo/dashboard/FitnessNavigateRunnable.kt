/*
 * Runnable that, when run, navigates the given NavController to the fitness destination, passing
 * the stored bundle as arguments.
 */
package com.renvaria.android.leonardo.dashboard

import android.os.Bundle
import androidx.navigation.NavController
import com.renvaria.android.timex.R

class FitnessNavigateRunnable constructor(private val navController: NavController, private val bundle: Bundle) :
    Runnable {

    override fun run() {
        navController.navigate(R.id.fragmentFitness,bundle)
    }
}
