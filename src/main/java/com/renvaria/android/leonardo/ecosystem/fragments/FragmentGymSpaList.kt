/*
 * Shows a list of nearby gyms or spas for the device's last known location, and lets the user
 * switch the place type and sort or filter the results. Startup goes through the view model:
 * onViewCreated registers this fragment as its listener and asks it to check the location
 * permission. The PermissionListener overrides here then request the permission, explain why it is
 * needed, or call init once it is granted. init builds the spinner, list and buttons, reads the
 * last location and calls fetchNearbyPlaces. Results come back through the listener methods:
 * onUpdate appends to gymDataList, onNotify reorders or refreshes it, noData swaps in the empty
 * view and onDismiss hides the progress dialog.
 */
package com.renvaria.android.leonardo.ecosystem.fragments

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.renvaria.android.leonardo.ecosystem.activity.ActivityGymSpaDashBoard
import com.renvaria.android.leonardo.ecosystem.adapters.NearByGymSpaAdapter
import com.renvaria.android.leonardo.ecosystem.listener.BackPressListener
import com.renvaria.android.leonardo.ecosystem.listener.DialogListener
import com.renvaria.android.leonardo.ecosystem.listener.UpdateDataListener
import com.renvaria.android.leonardo.ecosystem.model.GymSpaData
import com.renvaria.android.leonardo.ecosystem.viewmodel.FragmentGymSpaListViewModel
import com.renvaria.android.leonardo.enum_.PermissionType
import com.renvaria.android.leonardo.listener.PermissionListener
import com.renvaria.android.leonardo.utils.AppConstants
import com.renvaria.android.leonardo.utils.BottomSheetDialogFilter
import com.renvaria.android.leonardo.utils.ViewModelFactory
import com.renvaria.android.theme.GenericMessageDialog
import com.renvaria.android.timex.R
import com.renvaria.coveaccess.ecosystem.GetNearByGymSpaReq
import com.renvaria.coveaccess.ecosystem.LatlongData
import com.renvaria.coveaccess.ecosystem.PlaceType
import com.renvaria.utils.permissions.PermissionUtils
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

import kotlinx.android.synthetic.main.fragment_gym_spa_nearby.*

import java.util.Calendar

class FragmentGymSpaList:Fragment(),DialogListener,UpdateDataListener,PermissionListener {

    private var placeType:String?=null
    private var gymDataList:MutableList<GymSpaData>?=null
    private var adapter:NearByGymSpaAdapter?=null
    private var currentDay:String?=null
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so the order must stay Sunday first to match
     * Calendar's numbering of 1 for Sunday through 7 for Saturday.
     */
    internal var days = arrayOf("SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY")
    private var calendar:Calendar?=null
    /**
     * Stays at 0.0 until the last-location callback in init succeeds with a non-null location, and
     * any request made before then carries these defaults.
     */
    private var latitude:Double = 0.0
    private var longitude:Double= 0.0
    private lateinit var viewModel:FragmentGymSpaListViewModel
    /**
     * Holds the filter last chosen in the filter sheet and is set only by that sheet's apply
     * button.
     */
    var filtertype:String?=null
    private lateinit var listener:BackPressListener
    private lateinit var mActivity: ActivityGymSpaDashBoard
    private lateinit var  fusedLocationClient: FusedLocationProviderClient
    /**
     * Shared by the runtime permission request and the app-settings screen launch, so
     * onRequestPermissionsResult and onActivityResult both recognise a return from either path.
     */
    private val locationRequestCode:Int = 125
    /**
     * Created in init, so fetchNearbyPlaces, showFilterDialog and onDismiss must not run before
     * init or the lateinit access throws.
     */
    internal lateinit var progressDialog:ProgressDialog




    /**
     * Builds a nearby-places request from the stored coordinates and asks the view model for the
     * list. The type is compared to the gym and spa strings ignoring case, and any other value
     * leaves placeType on the request unset. Requires init to have run, since it uses
     * progressDialog, gymDataList and currentDay with non-null assertions.
     */
    fun fetchNearbyPlaces(type:String,refresh:Boolean){
        progressDialog.show()
        var data = LatlongData()
        data.latitude=latitude
        data.longitude=longitude

        val getNearByGymSpaReq = GetNearByGymSpaReq()
        getNearByGymSpaReq.latlongData = data
        if(type.equals(resources.getString(R.string.gym),true)){
            getNearByGymSpaReq.placeType = PlaceType.GYM
        }else if(type.equals(resources.getString(R.string.spa),true)){
            getNearByGymSpaReq.placeType = PlaceType.SPA
        }
        // Emptied before the call so that items delivered through onUpdate replace the previous
        // results instead of adding to them. The filter-type slot gets the EMPTY_STRING constant's
        // value, where showFilterDialog passes the chosen filter.
        gymDataList!!.clear()
        viewModel.getList(AppConstants.EMPTY_STRING.value,getNearByGymSpaReq,currentDay!!,latitude,longitude)
    }



    /**
     * Only the LOCATION type triggers a request, for fine location with locationRequestCode, and
     * other types are ignored.
     */
    override fun askPermission(permission: PermissionType) {
        when(permission){
            PermissionType.LOCATION->{
                ActivityCompat.requestPermissions(
                    mActivity,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    locationRequestCode
                )
            }
            else -> {}
        }
    }
    /**
     * Nested rather than inner, so it holds only the dialog it closes and no reference to the
     * fragment.
     */
    class FilterDismissListener(val listener: BottomSheetDialogFilter):View.OnClickListener{
        override fun onClick(v: View?) {
            listener.dismiss()
        }

    }


    /**
     * Builds the filter bottom sheet. Its apply button rebuilds the same request that
     * fetchNearbyPlaces makes from the current placeType, then routes the request by the chosen
     * filter.
     */
    fun showFilterDialog(){
        val bottomSheetDialogFilter =
            BottomSheetDialogFilter(context!!, resources.getString(com.renvaria.leaderboard.R.string.filter))
        bottomSheetDialogFilter.onCheckChange()
        bottomSheetDialogFilter.setPositiveButton(getString(com.renvaria.leaderboard.R.string.apply)) {
            progressDialog.show()
            var data = LatlongData()
            data.latitude=latitude
            data.longitude=longitude

            val getNearByGymSpaReq = GetNearByGymSpaReq()
            getNearByGymSpaReq.latlongData = data
            if(placeType.equals(resources.getString(R.string.gym),true)){
                getNearByGymSpaReq.placeType = PlaceType.GYM
            }else if(placeType.equals(resources.getString(R.string.spa),true)){
                getNearByGymSpaReq.placeType = PlaceType.SPA
            }
            gymDataList!!.clear()
            filtertype = bottomSheetDialogFilter.fiterType()
            // Compared case-sensitively. Only an exact match of the open-now string goes to
            // getFilterList, which takes the request and the day but not the separate latitude and
            // longitude arguments. Every other choice goes through getList with the filter type.
            if(filtertype.equals(resources.getString(R.string.by_opennow),false)){
                viewModel.getFilterList(getNearByGymSpaReq,currentDay!!)
            }else {
                viewModel.getList(filtertype!!,getNearByGymSpaReq,currentDay!!,latitude,longitude)
            }
            bottomSheetDialogFilter.dismiss()

        }
        bottomSheetDialogFilter.setNegativeButton(
            getString(com.renvaria.virtualrun.R.string.cancel),
            FilterDismissListener(bottomSheetDialogFilter)
        )
        bottomSheetDialogFilter.show()
    }


    /**
     * Hands the check to PermissionUtils with the caller's listener, and context!! throws if the
     * fragment is not attached.
     */
    override fun checkPermssion(
        permission: String,
        permissionListener: PermissionUtils.PermissionAskListener
    ) {
        PermissionUtils.checkPermission(context!!,permission,permissionListener)
    }

    /**
     * Sets up the screen once location permission is granted and is called from
     * onPermissionSuccess and onActivityResult. Running it again rebuilds the list, adapter and
     * progress dialog, then fetches again.
     */
    fun init(){

        // The place-type argument is required here. A missing bundle throws, and a missing key
        // leaves placeType null, which the later placeType!! throws on.
        placeType = arguments!!.getString(AppConstants.PLACE_TYPE.value)
        val placeTypes = resources.getStringArray(R.array.place_type)
        val spinnerAdapter = ArrayAdapter<String>(
            context!!,
            android.R.layout.simple_spinner_dropdown_item, placeTypes
        )
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = spinnerAdapter
        // Case-sensitive match to the spinner's order: gym is index 0, spa is index 1 and any
        // other value falls to index 2. The selection is set before the listener below is
        // attached.
        if(placeType.equals(resources.getString(R.string.gym),false)){
            spinner.setSelection(0,true)
        }else if(placeType.equals(resources.getString(R.string.spa),false)){
            spinner.setSelection(1,true)
        }else{
            spinner.setSelection(2,true)
        }

        spinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // Shows the chosen label, fetches results for it, then stores it as placeType
                    // so that the filter dialog and later fetches use the new type. Until the
                    // location callback has run, this fetch uses the 0.0 coordinates.
                    name_text.text = parent.getItemAtPosition(position).toString()
                    fetchNearbyPlaces(parent.getItemAtPosition(position).toString(),false)

                    placeType = name_text.text.toString()

                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }


        progressDialog = ProgressDialog(context)
        progressDialog.setCancelable(false)
        calendar = Calendar.getInstance()
        // Calendar numbers Sunday as 1, so a Tuesday gives 3, which becomes index 2 and "TUESDAY".
        currentDay = days[calendar!!.get(Calendar.DAY_OF_WEEK)-1]

        toolbar_back_iv.setOnClickListener {
            listener.onBackPress()
        }
        // The adapter built next holds this list instance. Later code only clears and refills it
        // and never replaces it, so the adapter keeps pointing at the live data.
        gymDataList = mutableListOf()
        name_text.text = placeType!!.toUpperCase()
        adapter = NearByGymSpaAdapter(context!!,gymDataList!!)
        search_recycler.layoutManager = LinearLayoutManager(context!!)
        search_recycler.adapter = adapter
        adapter!!.notifyDataSetChanged()

        filter_image.setOnClickListener {
           showFilterDialog()
        }

        // Swaps the spinner, filter and search icons for the address field.
        search_icon.setOnClickListener {
            filter_image.visibility = View.GONE
            spinner.visibility = View.GONE
            search_icon.visibility = View.GONE
            place_address.visibility = View.VISIBLE
        }

        gymDataList!!.clear()
        // lastLocation can succeed with null when no fix is cached. In that case nothing is
        // fetched and the list stays empty.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity)
        fusedLocationClient.lastLocation
            .addOnSuccessListener { location : Location? ->
                if (location != null) {
                    latitude = location.latitude
                    longitude = location.longitude

                    fetchNearbyPlaces(placeType!!,false)

                }
            }


    }
    /**
     * Shows either the list or the no-data view, never both.
     */
    override fun noData(noData: Boolean) {
        if(noData==true){
            search_recycler.visibility = View.GONE
            no_data.visibility = View.VISIBLE
        }else{
            no_data.visibility = View.GONE
            search_recycler.visibility = View.VISIBLE
        }
    }

    /**
     * Reached when the app-settings screen opened by onPermissionDisabled returns, since it was
     * launched with locationRequestCode. The permission is read again: if it is granted init runs,
     * and otherwise the view model check starts over and the permission callbacks decide what to
     * show.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == locationRequestCode) {
            val status = ContextCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            if (status == PackageManager.PERMISSION_GRANTED) {
                init()
            }else{
                viewModel.checkLocationPermission()
            }
        }
    }

    /**
     * The cast to ActivityGymSpaDashBoard comes first, so a host of another type fails with
     * ClassCastException before the BackPressListener check. A host of that type that is not a
     * BackPressListener throws the RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as ActivityGymSpaDashBoard
        if (context is BackPressListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListenerForPairing")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_gym_spa_nearby,container,false)

    }

    /**
     * Hides the progress dialog shown by fetchNearbyPlaces or by the filter's apply button.
     */
    override fun onDismiss() {
        progressDialog.dismiss()
    }

    /**
     * Rating order is sorted ascending and then reversed, so ratings 3, 5, 4 end as 5, 4, 3.
     * Distance stays ascending, so 2.0, 0.5, 1.2 become 0.5, 1.2, 2.0. Both branches sort a copy,
     * then clear and refill gymDataList in place so the adapter keeps the same list. Any other
     * filter only refreshes, and the comparisons are case-sensitive.
     */
    override fun onNotify(filterType: String) {

        if(filterType.equals(resources.getString(R.string.by_rating))){
            var datList = mutableListOf<GymSpaData>()
            datList!!.addAll(gymDataList!!)
            gymDataList!!.clear()
            datList = datList.sortedWith(compareBy {it.ratings}).toMutableList()
            gymDataList!!.addAll(datList.reversed())
            adapter!!.notifyDataSetChanged()
        }else if(filterType.equals(resources.getString(R.string.by_distance))){
            var datList = mutableListOf<GymSpaData>()
            datList!!.addAll(gymDataList!!)
            gymDataList!!.clear()
            datList = datList.sortedWith(compareBy {it.distance}).toMutableList()
            gymDataList!!.addAll(datList)
            adapter!!.notifyDataSetChanged()
        } else {
            adapter!!.notifyDataSetChanged()
        }

    }

    /**
     * Proceed asks for fine location again with locationRequestCode, while cancel closes the
     * dialog and leaves through the back-press listener. The dialog is shown only if the activity
     * is not finishing.
     */
    override fun onPermissionDenied(permission: PermissionType) {
        when(permission) {
            PermissionType.LOCATION -> {
                val genericMessageDialog = GenericMessageDialog(
                    context!!,
                    getString(R.string.need_location_permission),
                    getString(R.string.location_permission_desc)
                )
                val cancel = genericMessageDialog.findViewById<TextView>(com.renvaria.virtualrun.R.id.cancel)
                val proceed = genericMessageDialog.findViewById<TextView>(com.renvaria.virtualrun.R.id.proceed)
                cancel.setOnClickListener {
                    if (genericMessageDialog.isShowing)
                        genericMessageDialog.dismiss()

                    listener.onBackPress()
                }
                proceed.setOnClickListener {
                    if (genericMessageDialog.isShowing)
                        genericMessageDialog.dismiss()
                    ActivityCompat.requestPermissions(
                        context!! as Activity,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        locationRequestCode
                    )
                }
                if (!mActivity.isFinishing)
                    genericMessageDialog.show()
            }
            else -> {

            }
        }
    }

    /**
     * Unlike onPermissionDenied, proceed here opens this app's details page in system settings
     * through startActivityForResult with locationRequestCode, so the return is handled in
     * onActivityResult.
     */
    override fun onPermissionDisabled(permission: PermissionType) {
        when(permission){
            PermissionType.LOCATION -> {
                val genericMessageDialog = GenericMessageDialog(
                    context!!,
                    getString(R.string.need_location_permission),
                    getString(R.string.location_permission_desc)
                )
                val cancel = genericMessageDialog.findViewById<TextView>(com.renvaria.virtualrun.R.id.cancel)
                val proceed = genericMessageDialog.findViewById<TextView>(com.renvaria.virtualrun.R.id.proceed)
                cancel.setOnClickListener {
                    if (genericMessageDialog.isShowing && !mActivity.isFinishing)
                        genericMessageDialog.dismiss()

                    listener.onBackPress()

                }
                proceed.setOnClickListener {
                    if (genericMessageDialog.isShowing && !mActivity.isFinishing)
                        genericMessageDialog.dismiss()
                    // The package URI scopes the settings screen to this app.
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri =
                        Uri.fromParts("package", context!!.packageName, null)
                    intent.data = uri
                    startActivityForResult(intent, locationRequestCode)
                }
                if (!mActivity.isFinishing)
                    genericMessageDialog.show()

            }
            else -> {}
        }
    }

    /**
     * A granted location permission is the point at which the screen is set up.
     */
    override fun onPermissionSuccess(permission: PermissionType) {
        when(permission){
            PermissionType.LOCATION ->{
                init()
            }
            else ->{}
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == locationRequestCode) {
            // Only the first entry is checked. On a grant the view model is asked to check again
            // rather than init being called directly.
            if (permissions.size > 0 && permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                viewModel.checkLocationPermission()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // This runs on every resume, but only fills placeType from the argument when no
            // type has been set yet, so a type picked in the spinner is kept.
            if (placeType == null)
                placeType = arguments!!.getString(AppConstants.PLACE_TYPE.value)
        }catch (e:SecurityException){
            e.printStackTrace()
        }
    }

    override fun onShowDialog() {

    }

    /**
     * Appends without notifying the adapter, so the list redraws only when notifyDataSetChanged is
     * called, as in onNotify.
     */
    override fun onUpdate(gymSpaData: GymSpaData) {
        gymDataList!!.add(gymSpaData)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All three listeners are registered before the permission check so that any callback it
        // triggers reaches this fragment.
        viewModel = ViewModelProviders.of(this,ViewModelFactory(context!!)).get(FragmentGymSpaListViewModel::class.java)
        viewModel.setDialogListener(this)
        viewModel.setUpdateDataListener(this)
        viewModel.setMListener(this)
        viewModel.checkLocationPermission()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object{
        /**
         * Returns an instance with no arguments. init and onResume read the PLACE_TYPE argument,
         * so it must be set before the fragment is shown.
         */
        fun newInstance():FragmentGymSpaList{
            return FragmentGymSpaList()
        }
    }
}
