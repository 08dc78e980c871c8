/*
 * Shows the user's health buddies in an expandable list, or an empty layout prompting them to add
 * some. The view model drives the screen: one LiveData shows or hides a loading dialog, and
 * another chooses between the list, built from mListdata, and the empty view. The add icon and the
 * empty layout both open AddHealthBuddiesActivity, and the back arrow finishes the host activity.
 * The adapter calls back here on re-invite, cancel or delete, and each callback passes the id on
 * to the view model. Observers are registered in onViewCreated, before onResume starts the fetch.
 */
package com.renvaria.android.healthbuddies.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.renvaria.android.healthbuddies.R
import com.renvaria.android.healthbuddies.activities.AddHealthBuddiesActivity
import com.renvaria.android.healthbuddies.adapters.ManageHealthBuddiesAdapter
import com.renvaria.android.healthbuddies.dialogs.LoadingDialog
import com.renvaria.android.healthbuddies.utils.HealthBuddiesViewModelFactory
import com.renvaria.android.healthbuddies.viewmodels.ManageHealthBuddiesViewModel
import com.renvaria.android.theme.BaseFragment
import com.renvaria.coveaccess.healthbuddies.HealthBuddy
import com.renvaria.utils.model.CoveContact

class ManageHealthBuddiesFragment : BaseFragment(),
    ManageHealthBuddiesAdapter.OnOptionSelectedListener {

    private lateinit var mViewModel: ManageHealthBuddiesViewModel
    private lateinit var mLoadingDialog: LoadingDialog
    /**
     * Null until the first showContent call, and replaced by a new adapter on each later call.
     */
    private var adapter: ManageHealthBuddiesAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog is created once here and reused by the loading observer for every show and
        // dismiss.
        mLoadingDialog = LoadingDialog(activity!!)
        // The view model is scoped to this fragment through ViewModelProviders, so it outlives
        // configuration changes; the factory is given the host activity.
        mViewModel = ViewModelProviders.of(
            this, HealthBuddiesViewModelFactory(
                activity!!
            )
        )[ManageHealthBuddiesViewModel::class.java]

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_manage_health_buddies, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from AddHealthBuddiesActivity triggers the fetch
        // again.
        mViewModel.manageAllBuddies()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are tied to viewLifecycleOwner, so they are dropped when the view is destroyed
        // and not duplicated when it is recreated.
        mViewModel.loading.observe(viewLifecycleOwner, Observer {
            if (it)
                mLoadingDialog.show()
            else
                mLoadingDialog.dismiss()
        })
        mViewModel.loadViewWithData.observe(viewLifecycleOwner, Observer {
            if (it) {
                // mListdata is read directly rather than from the LiveData value, so it must
                // already be non-null when loadViewWithData turns true, or showContent throws.
                showContent(mViewModel.mListdata)
            } else {
                showEmptyView()
            }
        })


        requireView().findViewById<ImageView>(R.id.add_buddies).setOnClickListener {
            startActivity(Intent(activity, AddHealthBuddiesActivity::class.java))
        }

        requireView().findViewById<ConstraintLayout>(R.id.emptyLayout).setOnClickListener {
            startActivity(Intent(activity, AddHealthBuddiesActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.toolbar_back_arrow).setOnClickListener {
            activity!!.finish()
        }

    }

    override fun onReInvite(requestId: Int, mobileNumber: String?, name: String?) {
        // The contact list is built here but only the request id is sent on
        val contact = CoveContact("1", name, mobileNumber, 0)
        val list = ArrayList<CoveContact>()
        list.add(contact)
        mViewModel.reInviteHealthBuddy(requestId)
    }

    override fun onCancel(requestId: Int) {
        mViewModel.cancelSentHealthBuddyRequest(requestId)
    }

    override fun onDelete(buddyId: Int) {
        mViewModel.deleteHealthBuddy(buddyId)
    }


    fun showEmptyView() {
        // Skips the update when an observer fires while the fragment is not added.
        if (isAdded) {
            val emptyView = requireView().findViewById<ConstraintLayout>(R.id.emptyLayout)
            emptyView.visibility=View.VISIBLE
            val listview = requireView().findViewById<ExpandableListView>(R.id.listView)
            listview?.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Group headers come from the map's keys in insertion order.
     */
    fun showContent(buddyListMap: LinkedHashMap<String, List<HealthBuddy>>?) {


        if (isAdded) {
            val emptyView = requireView().findViewById<ConstraintLayout>(R.id.emptyLayout)
            emptyView?.visibility = View.GONE
            val listview = requireView().findViewById<ExpandableListView>(R.id.listView)
            listview?.visibility = View.VISIBLE
            adapter = ManageHealthBuddiesAdapter(
                activity!!, buddyListMap!!,
                ArrayList(buddyListMap.keys), this
            )
            requireView().findViewById<ExpandableListView>(R.id.listView)?.setAdapter(adapter)
            // The map must contain the my_health_buddies string as a key or this throws; when that
            // group is non-empty, group 0 is expanded, and group 0 is the map's first key.
            if (buddyListMap[resources.getString(R.string.my_health_buddies)]!!.isNotEmpty()) {
                requireView().findViewById<ExpandableListView>(R.id.listView)?.expandGroup(
                    0
                )
            }

        }
    }


}
