package com.renvaria.android.leonardo.dashboard.home.listeners

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator

/**
 * A fragment navigator that keeps each tab's fragment: it detaches the current one and attaches
 * (or adds) the target, instead of replacing it, so a tab keeps its state.
 */
@Navigator.Name("keep_state_fragment")
class KeepStateNavigator(
    private val context: Context,
    private val manager: FragmentManager,
    private val containerId: Int
) : FragmentNavigator(context, manager, containerId) {

    /** The tags of the tabs the controller's back stack holds, in order. */
    private val tabs = ArrayDeque<String>()

    override fun navigate(
        destination: Destination,
        args: Bundle?,
        navOptions: NavOptions?,
        navigatorExtras: Navigator.Extras?
    ): NavDestination? {
        val tag = destination.id.toString()
        val transaction = manager.beginTransaction()
        val currentFragment = manager.primaryNavigationFragment
        if (currentFragment != null) {
            transaction.detach(currentFragment)
        }
        var fragment = manager.findFragmentByTag(tag)
        if (fragment != null && args != null) {
            // A tab reached with new arguments is made anew with them (a kept one would restore its
            // old state over them).
            transaction.remove(fragment)
            fragment = null
        }
        if (fragment == null) {
            fragment = manager.fragmentFactory.instantiate(context.classLoader, destination.className)
            fragment.arguments = args
            transaction.add(containerId, fragment, tag)
        } else {
            transaction.attach(fragment)
        }
        transaction.setPrimaryNavigationFragment(fragment)
        transaction.setReorderingAllowed(true)
        transaction.commitNow()
        tabs.addLast(tag)
        return destination
    }

    /** The tabs are kept with the controller's back stack when the activity is made again. */
    override fun onSaveState(): Bundle =
        (super.onSaveState() ?: Bundle()).apply { putStringArrayList(KEY_TABS, ArrayList(tabs)) }

    override fun onRestoreState(savedState: Bundle) {
        super.onRestoreState(savedState)
        savedState.getStringArrayList(KEY_TABS)?.let { tabs.addAll(it) }
    }

    /** Back (or a pop of the bottom navigation) shows the tab under the current one again. */
    override fun popBackStack(): Boolean {
        if (tabs.size < 2) return false
        val transaction = manager.beginTransaction()
        manager.findFragmentByTag(tabs.removeLast())?.let { transaction.detach(it) }
        val previous = manager.findFragmentByTag(tabs.last()) ?: return false
        transaction.attach(previous).setPrimaryNavigationFragment(previous).setReorderingAllowed(true).commitNow()
        return true
    }

    companion object {
        private const val KEY_TABS = "keep_state_tabs"
    }
}
